/*
 * Reads and writes single typed values in one private SharedPreferences file named after the
 * package, so every getter and setter using the same key shares one entry. Getters return the
 * given default when the key is absent. Setters use commit, which writes synchronously and makes
 * the value visible to the next read.
 */
package com.zalmerel.distributor.view.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the app's private shared preferences, the same file Utils keeps the Nauta
 * account in.
 */
public class Preferences {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static int getIntPreference(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static long getLongPreference(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static String getStringPreference(Context context, String key, String defaultValue) {
        // Reading a key stored under another type throws ClassCastException, as with getInt on a
        // key saved as a string.
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void saveBooleanPreference(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static void saveIntPreference(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public static void saveLongPreference(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).commit();
    }

    public static void saveStringPreference(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }
}
