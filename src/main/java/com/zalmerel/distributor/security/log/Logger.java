/*
 * Static logging facade whose i, d, v and w calls reach only logcat, and only while
 * mLogcatAppender is true. init and appendLog have empty bodies, so nothing is written to a file.
 * e drops its message entirely.
 */
package com.zalmerel.distributor.security.log;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class Logger {

    private static final String NEW_LINE = System.getProperty("line.separator");

    static File mLogFile;
    /**
     * Public and mutable, so any caller can silence every level at once by setting it to false.
     */
    public static boolean mLogcatAppender = true;

    /**
     * Write a {@code message} at {@code Log.INFO} level to the log.
     */
    public static void i(Context context, String TAG, String message) {
        // Only init receives the context, and it ignores it. appendLog gets "TAG : message", and
        // logcat gets the tag and message unchanged.
        init(context);
        Logger.appendLog(TAG + " : " + message);
        if (mLogcatAppender) {
            Log.i(TAG, message);
        }
    }

    /**
     * Write a {@code message} at {@code Log.DEBUG} level to the log.
     */
    public static void d(Context context, String TAG, String message) {
        init(context);
        Logger.appendLog(TAG + " : " + message);
        if (mLogcatAppender) {
            Log.d(TAG, message);
        }
    }

    // Error logging is a no-op.
    public static void e(Context context, String TAG, String message) {
    }

    /**
     * Write a {@code message} at {@code Log.VERBOSE} level to the log.
     */
    public static void v(Context context, String TAG, String message) {
        init(context);
        Logger.appendLog(TAG + " : " + message);
        if (mLogcatAppender) {
            Log.v(TAG, message);
        }
    }

    /**
     * Write a {@code message} at {@code Log.WARN} level to the log.
     */
    public static void w(Context context, String TAG, String message) {
        init(context);
        Logger.appendLog(TAG + " : " + message);
        if (mLogcatAppender) {
            Log.w(TAG, message);
        }
    }

    // No-op.
    private static void init(Context context) {
    }

    // No-op: file logging is disabled.
    private static synchronized void appendLog(String text) {
    }
}
