/*
 * Callback with a single method that receives one untyped result object.
 */
package com.zalmerel.distributor.logic.impl;

public interface IAsyncTask {

    void onResult(final Object result);

}
