package com.zenvivo.hxcbas.log;

/**
 * Formats and writes one log line.
 */
public interface FormatStrategy {
    void log(int priority, String tag, String message);
}
