/*
 * Maps each level method to the matching android.util.Log call and keeps no state.
 */
package app.log;

import android.util.Log;

/**
 * Prints straight to logcat; used until a LogConfig is installed. The flag is ignored.
 */
public class DefaultLogPrinter implements InternalLogger {

    @Override
    public void verbose(String tag, String msg, int flag) {
        Log.v(tag, msg);
    }

    @Override
    public void debug(String tag, String msg, int flag) {
        Log.d(tag, msg);
    }

    @Override
    public void info(String tag, String msg, int flag) {
        Log.i(tag, msg);
    }

    @Override
    public void warn(String tag, String msg, int flag) {
        Log.w(tag, msg);
    }

    @Override
    public void error(String tag, String msg, int flag) {
        Log.e(tag, msg);
    }

    @Override
    public void log(String tag, String msg, int flag) {
        // Failure reports go to the error level, the same as error.
        Log.e(tag, msg);
    }

    /**
     * Holds no resources, so there is nothing to release.
     */
    @Override
    public void close() {
    }
}
