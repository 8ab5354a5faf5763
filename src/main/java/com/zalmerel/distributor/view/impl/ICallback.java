/*
 * Single-method callback that hands an untyped result object to its implementer.
 */
package com.zalmerel.distributor.view.impl;

public interface ICallback {
    void callback(Object object);
}
