package com.evtanix.plat.kaihu.util;

/**
 * Log front used by the video helpers; writes through Logger2, so it follows its on/off switch.
 */
public class LogUtil {

    private LogUtil() {
    }

    public static void log(String tag, String msg) {
        Logger2.log(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Logger2.debug(tag, msg);
    }

    public static void error(String tag, String msg) {
        Logger2.error(tag, msg);
    }
}
