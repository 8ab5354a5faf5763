/*
 * Receives the broadcast that ForegroundLocationService sends when it is destroyed without the
 * user pressing stop, and starts that service again so its start checks run anew.
 */
package com.zalmerel.distributor.logic.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class StopServiceReceiver extends BroadcastReceiver {
    public StopServiceReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("StopServiceReceiver", "onReceive: Restarting service.");
        Intent mIntent = new Intent(context, ForegroundLocationService.class);
        context.startService(mIntent);
    }
}
