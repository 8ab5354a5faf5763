/*
 * Callback that receives either a key string through onResponse or a message through onError.
 */
package com.zalmerel.distributor.logic.impl;

public interface IResponse {

    void onResponse(String key);
    void onError(final String message);

}
