/*
 * Sends events to the Android system log, choosing the Log call by the event's level and taking
 * the tag and message from the formatter, then notifies the listener.
 */
package log.appender;

import log.LogEvent;

import android.util.Log;

public class LogcatAppender extends BaseAppender
{
    @Override
    protected void writeEvent(LogEvent event)
    {
        String tag = getFormatter().formatTag(event);
        String message = getFormatter().formatMessage(event);
        // A level outside the five listed prints nothing, but the listener is still notified
        // below.
        switch (event.getLevel())
        {
            case Log.VERBOSE:
                Log.v(tag, message);
                break;
            case Log.DEBUG:
                Log.d(tag, message);
                break;
            case Log.INFO:
                Log.i(tag, message);
                break;
            case Log.WARN:
                Log.w(tag, message);
                break;
            case Log.ERROR:
                Log.e(tag, message);
                break;
        }
        notifyListener(event);
    }

    @Override
    public void close()
    {

    }
}
