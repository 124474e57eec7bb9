/*
 * Writes each call straight to Android Log at the matching level and ignores the flag argument; it
 * is the default internal logger of every AbstractAppender until setLogger replaces it.
 */
package com.evtanix.plat.kaihu.sdk.log;

import android.util.Log;

public class LogcatLogger implements Logger {

    @Override
    public void debug(String tag, String msg, int flag) {
        Log.d(tag, msg);
    }

    @Override
    public void error(String tag, String msg, int flag) {
        Log.e(tag, msg);
    }

    @Override
    public void info(String tag, String msg, int flag) {
        Log.i(tag, msg);
    }

    @Override
    public void close() {
    }

    @Override
    public void verbose(String tag, String msg,int flag) {
        Log.v(tag, msg);
    }

    @Override
    public void warn(String tag, String msg,int flag) {
        Log.w(tag,msg);
    }

}
