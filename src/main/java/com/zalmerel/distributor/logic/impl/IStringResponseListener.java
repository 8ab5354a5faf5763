/*
 * Receives a response string together with the URL that produced it, for makeMultipleRequest.
 */
package com.zalmerel.distributor.logic.impl;

public interface IStringResponseListener {

    void onResponse(String response, String url);

}
