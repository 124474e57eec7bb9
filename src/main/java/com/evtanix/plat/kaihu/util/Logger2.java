/*
 * Checks one static switch before passing each message to Logger at the matching level. The switch
 * is volatile, so a change made on one thread is seen by threads that are logging. e goes through
 * error, so it obeys the switch as well.
 */
package com.evtanix.plat.kaihu.util;

/**
 * The older log front. It writes through Logger (and so KaiHuLogger) while logging is enabled;
 * setLogEnabled(false) drops every message.
 */
public class Logger2 {

    private static final String DEFAULT_TAG = "Kaihu";

    /**
     * Starts as true, so messages pass until setLogEnabled(false) is called.
     */
    private static volatile boolean logEnabled = true;

    private Logger2() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static void log(String msg) {
        log(DEFAULT_TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (logEnabled) {
            // Logger.log writes at debug level, so log and debug messages end up at the same
            // level.
            Logger.log(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (logEnabled) {
            Logger.debug(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (logEnabled) {
            Logger.info(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (logEnabled) {
            Logger.warn(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (logEnabled) {
            Logger.error(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        if (logEnabled) {
            Logger.verbose(tag, msg);
        }
    }
}
