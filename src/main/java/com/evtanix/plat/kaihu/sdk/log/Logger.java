/*
 * Logging contract used by callers and by appenders for their own errors; flag is a bit mask that
 * selects the outputs.
 */
package com.evtanix.plat.kaihu.sdk.log;

public interface Logger {

    //debug
    void debug(String tag, String msg, int flag);

    void error(String tag, String msg, int flag);

    void info(String tag, String msg, int flag);

    void close();

    void verbose(String tag, String msg, int flag);

    void warn(String tag, String msg, int flag);
    
}
