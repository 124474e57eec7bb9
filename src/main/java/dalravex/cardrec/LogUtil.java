/*
 * Sends messages to logcat under one fixed tag; log and debug both write at debug level, while
 * verbose and warn each use their own level.
 */
package dalravex.cardrec;

import android.util.Log;

/**
 * The card scanner's debug log.
 */
final class LogUtil {
    private static final String TAG = "dalravex";

    private LogUtil() {
    }

    static void log(String message) {
        Log.d(TAG, message);
    }

    static void debug(String message) {
        Log.d(TAG, message);
    }

    static void verbose(String message) {
        Log.v(TAG, message);
    }

    static void warn(String message) {
        Log.w(TAG, message);
    }
}
