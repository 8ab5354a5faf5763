// Stand-in for com.calnedor.hang.rtprinter.driver.BarcodeType (a printer vendor's SDK, not
// available): the barcode kinds HsWifiPrintDriver.AddCodePrint switches on.
package com.calnedor.hang.rtprinter.driver;

public enum BarcodeType {
    UPC_A, UPC_E, EAN13, EAN8, CODE39, ITF, CODABAR, CODE93, CODE128, QR_CODE
}
