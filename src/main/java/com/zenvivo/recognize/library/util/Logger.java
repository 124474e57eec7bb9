/*
 * Static logging facade that writes every message to android.util.Log under one tag, and drops it
 * unless setEnabled(true) has been called.
 */
package com.zenvivo.recognize.library.util;

import android.util.Log;

/**
 * The recognition library's log, under one tag; quiet unless enabled.
 */
public class Logger {
    private static final String TAG = "hx_recognize_library";
    /**
     * Off by default; this single static flag governs every caller in the process.
     */
    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    /**
     * trace and verbose both log at verbose level; this class has no error level.
     */
    public static void trace(String message) {
        if (enabled) {
            Log.v(TAG, message);
        }
    }

    public static void verbose(String message) {
        if (enabled) {
            Log.v(TAG, message);
        }
    }

    public static void debug(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }

    public static void info(String message) {
        if (enabled) {
            Log.i(TAG, message);
        }
    }

    public static void warn(String message) {
        if (enabled) {
            Log.w(TAG, message);
        }
    }
}
