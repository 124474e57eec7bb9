package com.evtanix.android.core.log;

import android.util.Log;

/**
 * Stand-in for the push core's log (the push core is not available): writes to logcat.
 */
public class LogUtil {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
