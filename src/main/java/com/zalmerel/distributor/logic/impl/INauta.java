/*
 * Receives a success flag and a map of named results, the same shape as IApplicationCallback.
 */
package com.zalmerel.distributor.logic.impl;

import java.util.HashMap;

public interface INauta {

    void getResult(boolean result, final HashMap<String, Object> nautaDTO);

}
