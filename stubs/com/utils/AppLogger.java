// Stand-in for the maker's logging utility (AppLogger), which is not served; only the members the app calls.
package com.utils;

import android.util.Log;

/**
 * Writes the app's log lines through android.util.Log while {@link #enabled} is set.
 */
public class AppLogger {
    private static final String TAG = "AppLogger";

    public static boolean enabled = true;

    public static void log(Object message) {
        if (!enabled) return;
        Log.d(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        if (!enabled) return;
        Log.e(TAG, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        if (!enabled) return;
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    /** Callers use these names for the same operations. */
    public static void debug(Object message) {
        log(message);
    }

    public static void logMessage(Object message) {
        log(message);
    }

    public static void logError(Throwable throwable) {
        logException(throwable);
    }

    public static void error(Throwable throwable) {
        logException(throwable);
    }
}
