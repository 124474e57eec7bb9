package log;

import android.util.Log;

/**
 * Prints appender failures to logcat; the flag is ignored.
 */
public class DefaultErrorHandler implements ErrorHandler {
    @Override
    public void error(String tag, String msg, int flag) {
        Log.e(tag, msg);
    }
}
