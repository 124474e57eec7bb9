/*
 * Holds OCR session settings behind a fluent Builder. Callers chain setters and then call build(),
 * which wraps the builder itself, and every OcrConfig getter reads straight through to it. Because
 * the builder reference is kept rather than copied, setter calls made after build() still show up
 * in the config. The two listener getters throw if the matching setter was never called, so both
 * listeners must be set before anything reads them.
 */
package com.evtanix.hxocr;

import android.content.Context;

import com.evtanix.hxocr.camera.Logger;
import com.evtanix.hxocr.chain.OnceResultListener;
import com.evtanix.hxocr.chain.ResultListener;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class OcrConfig {

    /**
     * The only state the config has; each getter below delegates to it.
     */
    private Builder builder;

    public final int getCardSide() {
        return builder.getCardSide();
    }

    @NotNull
    public final ResultListener getListener() {
        return builder.getListener();
    }

    @NotNull
    public final Context getContext() {

        return builder.getContext();
    }

    public final int getMaxFrames() {
        return builder.getMaxFrames();
    }

    @NotNull
    public final OnceResultListener getOnceListener() {
        return builder.getOnceListener();
    }

    public final float getThreshold() {
        return builder.getThreshold();
    }

    public final long getTimeoutMillis() {
        return builder.getTimeoutMillis();
    }

    public final boolean isStrictMode() {
        return builder.isStrictMode();
    }

    public final boolean isAutoCapture() {
        return builder.isAutoCapture();
    }

    /**
     * Private so that a config can only be made through Builder.build().
     */
    private OcrConfig(Builder builder) {
        this.builder = builder;
    }

    /**
     * When a setter is never called, the defaults are cardSide -1, autoCapture true, timeoutMillis
     * 30000, threshold 0.4, and Java zero values for the rest: maxFrames 0 and strictMode false.
     */
    public static final class Builder {
        @NotNull
        private Context context;
        private int cardSide;
        private boolean strictMode;
        private int maxFrames;
        /**
         * Stays null until setListener runs, and getListener guards that case.
         */
        @NotNull
        public ResultListener listener;
        @NotNull
        public OnceResultListener onceListener;
        private boolean autoCapture;
        private long timeoutMillis = 30000;
        private float threshold = 0.4F;

        /**
         * Rejects a null context at once. cardSide and autoCapture get their non-zero defaults
         * here, while timeoutMillis and threshold get theirs from the field initializers.
         */
        public Builder(@NotNull Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            cardSide = -1;
            autoCapture = true;
            this.context = context;
        }

        @NotNull
        public final OcrConfig build() {
            return new OcrConfig(this);
        }


        @NotNull
        public final Context getContext() {
            return this.context;
        }

        @NotNull
        public final ResultListener getListener() {
            ResultListener listener = this.listener;

            // Kotlin lateinit-style check: reading this before setListener throws an
            // UninitializedPropertyAccessException instead of returning null.
            if (listener == null) {
                Intrinsics.throwUninitializedPropertyAccessException("listener");
            }

            return listener;
        }

        public final int getCardSide() {
            return cardSide;
        }

        public final int getMaxFrames() {
            return maxFrames;
        }

        public final boolean isStrictMode() {
            return strictMode;
        }

        public final float getThreshold() {
            return threshold;
        }

        public final boolean isAutoCapture() {
            return autoCapture;
        }

        @NotNull
        public final OnceResultListener getOnceListener() {
            OnceResultListener onceListener = this.onceListener;
            // The same guard for the once listener; the exception reports the property as
            // onceCheckListener.
            if (onceListener == null) {
                Intrinsics.throwUninitializedPropertyAccessException("onceCheckListener");
            }

            return onceListener;
        }

        public final long getTimeoutMillis() {
            return timeoutMillis;
        }

        @NotNull
        public final Builder setCardSide(int side) {
            cardSide = side;
            return this;
        }

        /**
         * Switches the shared Logger right away. The flag is not stored in the builder, so it
         * takes effect when called rather than at build().
         */
        @NotNull
        public final Builder setDebug(boolean debug) {
            Logger.setEnabled(debug);
            return this;
        }

        @NotNull
        public final Builder setMaxFrames(int maxFrames) {
            this.maxFrames = maxFrames;
            return this;
        }

        @NotNull
        public final Builder setStrictMode(boolean strictMode) {
            this.strictMode = strictMode;
            return this;
        }

        @NotNull
        public final Builder setListener(@NotNull ResultListener listener) {
            Intrinsics.checkNotNullParameter(listener, "listener");
            this.listener = listener;
            return this;
        }

        @NotNull
        public final Builder setOnceListener(@NotNull OnceResultListener onceCheckListener) {
            // Fails fast on null so that getOnceListener never hands out an unset value after this
            // call.
            Intrinsics.checkNotNullParameter(onceCheckListener, "listener");
            this.onceListener = onceCheckListener;
            return this;
        }

        @NotNull
        public final Builder setThreshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        @NotNull
        public final Builder setTimeoutMillis(long timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        @NotNull
        public final Builder setAutoCapture(boolean autoCapture) {
            this.autoCapture = autoCapture;
            return this;
        }
    }
}
