/*
 * Receives a service outcome as a success flag plus a map of results keyed by string.
 */
package com.zalmerel.distributor.logic.impl;

import java.util.HashMap;

public interface IApplicationCallback {

    void getSyncResult(boolean result, HashMap<String, Object> syncResultDTO);

}
