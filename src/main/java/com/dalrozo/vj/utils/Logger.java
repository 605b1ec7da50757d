package com.dalrozo.vj.utils;

import android.util.Log;

/**
 * Tagged logging for the module over android.util.Log; debug and info lines are written only
 * while {@link #DEBUG} is on.
 */
public class Logger {

    /**
     * Public and mutable; false silences debug and info only, while warn and error still log.
     */
    public static boolean DEBUG = true;

    public static void debug(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void printException(Exception e) {
        // Always logged under the tag "vj" with the stack trace, whatever DEBUG is.
        Log.e("vj", "exception", e);
    }
}
