/*
 * Wraps android.util.Log so every level writes under one shared tag. Output appears only while the
 * static enabled flag is true. The labeled variants prefix the message as "label -> message".
 */
package com.zenvivo.customSynthesize.library.util;

import android.util.Log;

public class LogUtils {
    /**
     * Every method checks this flag before logging. While it is false, all calls are no-ops.
     */
    private static boolean enabled;

    public static void debug(String message) {
        if (enabled) {
            Log.d("hx_synthesize_library", message);
        }
    }

    public static void debugWithLabel(String message, String label) {
        if (enabled) {
            Log.d("hx_synthesize_library", label + " -> " + message);
        }
    }

    public static void error(String message) {
        if (enabled) {
            Log.e("hx_synthesize_library", message);
        }
    }

    public static void errorWithLabel(String message, String label) {
        if (enabled) {
            Log.e("hx_synthesize_library", label + " -> " + message);
        }
    }

    public static void info(String message) {
        if (enabled) {
            Log.i("hx_synthesize_library", message);
        }
    }

    public static void infoWithLabel(String message, String label) {
        if (enabled) {
            Log.i("hx_synthesize_library", label + " -> " + message);
        }
    }

    public static void verbose(String message) {
        if (enabled) {
            Log.v("hx_synthesize_library", message);
        }
    }

    public static void verboseWithLabel(String message, String label) {
        if (enabled) {
            Log.v("hx_synthesize_library", label + " -> " + message);
        }
    }
}
