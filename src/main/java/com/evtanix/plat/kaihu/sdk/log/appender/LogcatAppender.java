/*
 * Prints each event to Android Log, using the formatter's short form as the tag and its message
 * form as the text, at the event's level.
 */
package com.evtanix.plat.kaihu.sdk.log.appender;

import android.util.Log;

import com.evtanix.plat.kaihu.sdk.log.LogEvent;

/**
 * 输出到terminal的Appender
 **/
public class LogcatAppender extends AbstractAppender {
    @Override
    protected void doAppend(LogEvent event) {
        String tag = getFormatter().formatShort(event);
        String msg = getFormatter().formatMessage(event);
        int level = event.getLevel();
        // A level other than these five prints nothing, but the event is still completed below.
        switch (level){
            case Log.DEBUG:
                Log.d(tag, msg);
                break;
            case Log.VERBOSE:
                Log.v(tag,msg);
                break;
            case Log.ERROR:
                Log.e(tag,msg);
                break;
            case Log.WARN:
                Log.w(tag,msg);
                break;
            case Log.INFO:
                Log.i(tag,msg);
                break;
        }

        //回调
        notifyCompleted(event);

    }

    /**
     * Nothing is held open, so there is nothing to release.
     */
    @Override
    public void close() {

    }
}
