/*
 * Stand-in for the xUtils 2 logging helper (library not on Maven Central): debug lines go to
 * android.util.Log under the caller's class name.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
    public static void d(String content) {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        String tag = trace.length > 1 ? trace[1].getClassName() : "LogUtils";
        Log.d(tag.substring(tag.lastIndexOf('.') + 1), content);
    }
}
