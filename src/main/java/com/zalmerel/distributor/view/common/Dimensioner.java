package com.zalmerel.distributor.view.common;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts density-independent sizes to pixels for the current display.
 */
public class Dimensioner {

    public static int dpToPx(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
