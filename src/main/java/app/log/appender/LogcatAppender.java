/*
 * Sends each event to Android logcat, using the formatter's tag and message and picking the Log
 * call from the event's level.
 */
package app.log.appender;

import android.util.Log;
import app.log.LogEvent;

/**
 * LogcatAppender
 */
public class LogcatAppender extends AbstractAppender {

    @Override
    protected void doAppend(LogEvent output) {
        String tag = getFormatter().formatTag(output);
        String msg = getFormatter().formatMessage(output);
        int priority = output.getLevel();

        // Levels other than these five, such as Log.ASSERT, print nothing but still reach
        // notifyCompleted.
        switch (priority) {
            case Log.VERBOSE:
                Log.v(tag, msg);
                break;
            case Log.DEBUG:
                Log.d(tag, msg);
                break;
            case Log.INFO:
                Log.i(tag, msg);
                break;
            case Log.WARN:
                Log.w(tag, msg);
                break;
            case Log.ERROR:
                Log.e(tag, msg);
                break;
        }
        notifyCompleted(output);
    }

    @Override
    public void close() {
    }

}
