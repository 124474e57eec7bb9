/*
 * Writes library messages to logcat under one fixed tag at verbose, debug, info or warn level, all
 * gated by a single static switch shared by every caller.
 */
package app.recognize.util;

import android.util.Log;

/**
 * Log output of the speech library; silent until setLogEnabled(true).
 */
public class Logger2 {
    private static final String TAG = "hx_recognize_library";
    private static boolean enabled;

    public static void setLogEnabled(boolean enabled) {
        Logger2.enabled = enabled;
    }

    /**
     * Same as info, so it obeys the same switch and level.
     */
    public static void log(String message) {
        info(message);
    }

    public static void verbose(String message) {
        if (enabled) Log.v(TAG, message);
    }

    public static void debug(String message) {
        if (enabled) Log.d(TAG, message);
    }

    public static void info(String message) {
        if (enabled) Log.i(TAG, message);
    }

    public static void warn(String message) {
        if (enabled) Log.w(TAG, message);
    }
}
