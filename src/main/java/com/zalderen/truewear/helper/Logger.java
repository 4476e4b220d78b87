/*
 * Writes debug and info messages, all under the one tag TrueWear.
 */
package com.zalderen.truewear.helper;

import android.util.Log;

/**
 * The app's log: one tag for every message.
 */
public class Logger {
    private static final String TAG = "TrueWear";

    public static void debug(String msg) {
        // String.valueOf turns a null message into "null", which Log would otherwise reject with
        // an exception.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
