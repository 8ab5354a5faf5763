/*
 * Holds one global mutable flag, false until other code assigns it.
 */
package com.zalmerel.distributor.printer;

public class StaticValue {
    public static boolean isPrinterConnected = false;

}
