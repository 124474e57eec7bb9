/*
 * Static fan-out logger: each debug, info or error line goes, tagged HX_CBAS, to every registered
 * adapter whose isLoggable accepts it; with no adapters added, nothing is written.
 */
package com.zenvivo.hxcbas.log;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The analytics SDK's log: every line goes to each adapter added that accepts its priority.
 */
public final class Logger {
    private static final String TAG = "HX_CBAS";
    /**
     * A copy-on-write list, so adapters can be added or cleared while another thread is iterating
     * over them in log.
     */
    private static final List<LogAdapter> adapters = new CopyOnWriteArrayList<>();

    private Logger() {
    }

    public static void addAdapter(LogAdapter adapter) {
        adapters.add(adapter);
    }

    public static void clearLogAdapters() {
        adapters.clear();
    }

    public static void debug(String message) {
        log(Log.DEBUG, message);
    }

    public static void info(String message) {
        log(Log.INFO, message);
    }

    public static void error(String message) {
        log(Log.ERROR, message);
    }

    public static void error(String message, Throwable throwable) {
        // The stack trace is appended after a newline, so adapters receive it as part of one
        // message string.
        log(Log.ERROR, message + "\n" + Log.getStackTraceString(throwable));
    }

    private static void log(int priority, String message) {
        for (LogAdapter adapter : adapters) {
            if (adapter.isLoggable(priority, TAG)) {
                adapter.log(priority, TAG, message);
            }
        }
    }
}
