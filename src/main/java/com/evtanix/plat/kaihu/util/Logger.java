/*
 * Maps the screens' log calls onto KaiHuLogger's five levels: log, d and debug go to debug; i and
 * info to info; w and warn to warn; e and error to error; trace and verbose to verbose. Nothing is
 * filtered here, and getInstance and release pass straight through to KaiHuLogger.
 */
package com.evtanix.plat.kaihu.util;

/**
 * Static log front the screens call; every message goes through KaiHuLogger, so the printer that
 * KaiHuLogger.init installs (logcat and/or file) also serves these calls.
 */
public class Logger {

    private Logger() {
    }

    public static KaiHuLogger getInstance() {
        return KaiHuLogger.getInstance();
    }

    public static void release() {
        KaiHuLogger.release();
    }

    public static void log(String tag, String msg) {
        KaiHuLogger.debug(tag, msg);
    }

    public static void log(String msg) {
        // The untagged form always uses the fixed tag "Logger".
        KaiHuLogger.debug("Logger", msg);
    }

    public static void debug(String tag, String msg) {
        KaiHuLogger.debug(tag, msg);
    }

    public static void d(String tag, String msg) {
        KaiHuLogger.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        KaiHuLogger.info(tag, msg);
    }

    public static void i(String tag, String msg) {
        KaiHuLogger.info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        KaiHuLogger.warn(tag, msg);
    }

    public static void w(String tag, String msg) {
        KaiHuLogger.warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        KaiHuLogger.error(tag, msg);
    }

    public static void e(String tag, String msg) {
        KaiHuLogger.error(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        KaiHuLogger.verbose(tag, msg);
    }

    /**
     * trace has no level of its own and is logged at verbose.
     */
    public static void trace(String tag, String msg) {
        KaiHuLogger.verbose(tag, msg);
    }
}
