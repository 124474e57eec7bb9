/*
 * Thin wrappers over android.util.Log that keep the same tags and levels. Each passes the message
 * through String.valueOf, so a null message is logged as the text "null" instead of reaching Log
 * as null.
 */
package com.jalvirex.mobile.account_pa.utils;

import android.util.Log;

/** The PA module's log, over android.util.Log. */
public class PLogger {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    /**
     * Gives the throwable's stack trace as text, formatted the way Log formats it.
     */
    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }
}
