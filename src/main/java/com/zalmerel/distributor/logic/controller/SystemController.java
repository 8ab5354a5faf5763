/*
 * Vibrates the device for a given number of milliseconds through the system Vibrator service,
 * using a one-shot VibrationEffect at default amplitude on Android O (API 26) and later, and the
 * plain duration call on older versions.
 */
package com.zalmerel.distributor.logic.controller;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.zalmerel.distributor.logic.impl.ISystemController;

public class SystemController implements ISystemController {

    @Override
    public void vibrate(int milliSeconds, Context ctx) {
        Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(milliSeconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(milliSeconds);
        }
    }

}
