package com.wbtech.ums.common;

import android.util.Log;

/**
 * Trace log of the UMS library: each call writes the calling class, method and line.
 */
public class UmsLog {
    private static final String TAG = "UmsLog";

    public static void log() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        if (trace.length > 1) {
            StackTraceElement caller = trace[1];
            Log.d(TAG, caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber());
        }
    }
}
