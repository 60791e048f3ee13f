/*
 * Wraps android.util.Log at verbose and error level, passing a null message on as the text "null".
 */
package com.evtania.expo.utils;

import android.util.Log;

/**
 * Logging helpers.
 */
public class ExpodatHelper {

    public static void logVerbose(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void logError(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
