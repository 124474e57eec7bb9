/*
 * A static logging facade that forwards debug, info, warn, error and verbose calls to a swappable
 * InternalLogger held by a lazily created singleton, passing an int flag with each call. The flag
 * defaults to 1 and is overwritten by init, which builds a file-backed, asynchronous, rolling
 * configuration once per instance and installs it as the printer. release closes the current
 * printer, drops the singleton and releases LogEvent. A later call then creates a new instance
 * with a DefaultLogPrinter and initialized set to false.
 */
package com.evtanix.plat.kaihu.util;

import android.content.Context;

import app.log.DefaultLogPrinter;
import app.log.InternalLogger;
import app.log.LogConfig;
import app.log.LogEvent;
import app.log.format.MaskedFormatter;

import java.io.File;

public class KaiHuLogger {
    private static volatile KaiHuLogger instance;

    /**
     * Shared by every overload that takes no flag; init sets it to 3 when logging is opened and to
     * 2 otherwise.
     */
    public static int logFlag = 1;

    private KaiHuLogger() {
    }

    private InternalLogger logPrinter = new DefaultLogPrinter();

    /**
     * Guards init per instance; after release the new instance starts false, so init can run
     * again.
     */
    private boolean initialized = false;

    public static KaiHuLogger getInstance() {
        // The volatile field is read once into a local, so the common path after creation costs a
        // single volatile read.
        KaiHuLogger result = instance;
        if (result == null) {
            synchronized (KaiHuLogger.class) {
                result = instance;
                if (result == null) {
                    result = new KaiHuLogger();
                    instance = result;
                }
            }
        }
        return result;
    }

    public static void debug(String tag, String msg) {
        debugWithFlag(tag, msg, logFlag);
    }

    public static void debugWithFlag(String tag, String msg, int flag) {
        KaiHuLogger.getInstance().logPrinter.debug(tag, msg, flag);
    }

    public static void release() {
        // The printer is closed before the instance reference is dropped; the next logging call
        // builds a new instance with a default printer.
        if (KaiHuLogger.getInstance() != null) {
            KaiHuLogger.getInstance().logPrinter.close();
            KaiHuLogger.instance = null;
        }
        LogEvent.release();
    }


    public static void info(String tag, String msg) {
        infoWithFlag(tag, msg, logFlag);
    }

    public static void infoWithFlag(String tag, String msg, int flag) {
        KaiHuLogger.getInstance().logPrinter.info(tag, msg, flag);
    }

    public static void warn(String tag, String msg) {
        warnWithFlag(tag, msg, logFlag);
    }

    public static void warnWithFlag(String tag, String msg, int flag) {
        KaiHuLogger.getInstance().logPrinter.warn(tag, msg, flag);
    }

    public static void error(String tag, String msg) {
        errorWithFlag(tag, msg, logFlag);
    }


    public static void errorWithFlag(String tag, String msg, int flag) {
        KaiHuLogger.getInstance().logPrinter.error(tag, msg, flag);
    }

    public static void verbose(String tag, String msg) {
        verboseWithFlag(tag, msg, logFlag);
    }


    public static void verboseWithFlag(String tag, String msg, int flag) {
        KaiHuLogger.getInstance().logPrinter.error(tag, msg, flag);
    }

    public void setLogPrinter(InternalLogger log) {
        this.logPrinter = log;
    }

    public void init(Context that, File logFile, final boolean openLog) {
        if (initialized) {
            return;
        }

        initialized = true;
        // Rolling file output: at most 5 files of 1024 * 1024 = 1048576 bytes each, appended to
        // rather than truncated, and written asynchronously.
        LogConfig.LogConfigBuilder configBuilder = new LogConfig.LogConfigBuilder().setLogFile(logFile).setMaxFileSize(1024 * 1024).setMaxFileCount(5).setAppend(true).setAsync(true);

        // When openLog is true the flag is 3 and the level is 2, and release mode is set to
        // !openLog, which here is always false; otherwise the flag is 2, the level is 3 and a
        // MaskedFormatter formats the output.
        if (openLog) {
            logFlag = 3;
            configBuilder.setLevel(2);
            configBuilder.setReleaseMode(!openLog);

        } else {
            logFlag = 2;
            configBuilder.setLevel(3);
            configBuilder.setFormatter(new MaskedFormatter());
        }

        LogConfig logConfig = configBuilder.build();
        KaiHuLogger.getInstance().setLogPrinter(logConfig);
    }


}
