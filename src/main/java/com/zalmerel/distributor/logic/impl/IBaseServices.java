/*
 * Shared base of every service interface: one hook that takes a Volley error, the request
 * parameters and the callback to notify.
 */
package com.zalmerel.distributor.logic.impl;

import com.android.volley.VolleyError;

import java.util.HashMap;

public interface IBaseServices {

    void processRequestError(VolleyError error, HashMap<String, Object> params, IApplicationCallback callback);

}
