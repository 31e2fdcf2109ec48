/*
 * Static wrappers pass messages to android.util.Log at debug or warning level; the private
 * constructor keeps the class from being instantiated.
 */
package com.epson.lwprint.sdk;

import android.util.Log;

/** The SDK's log, written to the Android log. */
public final class LWPrintLogger {
    private LWPrintLogger() {
    }

    /**
     * Writes under the fixed tag "LWPrint".
     */
    public static void d(String message) {
        Log.d("LWPrint", message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void w(String tag, String message, Throwable e) {
        Log.w(tag, message, e);
    }
}
