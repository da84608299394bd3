/*
 * Replacement for the logging library the app was built with (not served by any registry):
 * the two calls the code makes, written to android.util.Log under the tag "Logger".
 */
package com.logger;

import android.util.Log;

public final class Logger {

    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void d(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message, Object... args) {
        Log.e(TAG, args.length == 0 ? message : String.format(message, args));
    }
}
