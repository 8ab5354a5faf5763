// Stand-in for com.calnedor.hang.rtprinter.driver.Contants (a printer vendor's SDK, not
// available): the interface HsWifiPrintDriver implements; none of its constants is used.
package com.calnedor.hang.rtprinter.driver;

public interface Contants {
}
