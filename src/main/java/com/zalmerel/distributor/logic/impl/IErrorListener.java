/*
 * Receives an error as a plain message string; makeMultipleRequest takes it as its error listener.
 */
package com.zalmerel.distributor.logic.impl;

public interface IErrorListener {

    void onError(final String message);

}
