/*
 * Device-level actions: vibrating for a given number of milliseconds with a Context.
 */
package com.zalmerel.distributor.logic.impl;

import android.content.Context;

public interface ISystemController {

    void vibrate(int milliSeconds, Context ctx);

}
