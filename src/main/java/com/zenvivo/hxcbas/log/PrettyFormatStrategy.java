/*
 * Writes each line to logcat at the given priority under the builder's tag, ignoring the caller's
 * tag, with the current thread's name in front; e.g. "[main] track x".
 */
package com.zenvivo.hxcbas.log;

import android.util.Log;

/**
 * Logcat output under one tag, with the calling thread's name in front of each line.
 */
public final class PrettyFormatStrategy implements FormatStrategy {
    private final String tag;

    private PrettyFormatStrategy(Builder builder) {
        this.tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void log(int priority, String tag, String message) {
        Log.println(priority, this.tag, "[" + Thread.currentThread().getName() + "] " + message);
    }

    public static final class Builder {
        /**
         * Default tag, used when tag() is never called.
         */
        private String tag = "HX_CBAS";

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public PrettyFormatStrategy build() {
            return new PrettyFormatStrategy(this);
        }
    }
}
