/*
 * Two-branch callback for an internet check: one method when it is available, one when it is not.
 */
package com.zalmerel.distributor.logic.impl;

public interface IInternetAvailable {

    void onInternetAvailable();
    void onNotAvailable();

}
