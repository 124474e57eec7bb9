/*
 * Accepts every priority and forwards lines unchanged to a FormatStrategy; the no-argument
 * constructor uses a PrettyFormatStrategy with its default tag.
 */
package com.zenvivo.hxcbas.log;

/**
 * Passes every line to its format strategy (logcat by default).
 */
public class FormatLogAdapter implements LogAdapter {
    private final FormatStrategy formatStrategy;

    public FormatLogAdapter() {
        this(PrettyFormatStrategy.newBuilder().build());
    }

    public FormatLogAdapter(FormatStrategy formatStrategy) {
        this.formatStrategy = formatStrategy;
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        return true;
    }

    @Override
    public void log(int priority, String tag, String message) {
        formatStrategy.log(priority, tag, message);
    }
}
