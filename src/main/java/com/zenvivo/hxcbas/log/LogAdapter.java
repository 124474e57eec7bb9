package com.zenvivo.hxcbas.log;

/**
 * Where Logger's lines go; isLoggable filters them by priority (android.util.Log levels).
 */
public interface LogAdapter {
    boolean isLoggable(int priority, String tag);

    void log(int priority, String tag, String message);
}
