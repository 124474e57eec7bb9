/*
 * Immutable settings for one liveness capture, set through the Builder and read through getters.
 * build copies the builder's step list into an unmodifiable list. Later changes to the builder, or
 * to a list passed to addImages, therefore never reach a config that is already built. Settings
 * left unset keep their defaults: no debug mode, 30 for maxImageCount, timeouts of 0, faceOnly
 * false and no listener.
 */
package com.evtanix.facecapture;

import android.content.Context;

import com.evtanix.facecapture.listener.CaptureListener;
import com.evtanix.facecapture.result.CheckerModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A liveness session's settings: the steps (images: type and frames to hold), frames per second
 * they are counted against (maxImageCount), the step and total timeouts in ms, whether only a
 * face is wanted, and the listener.
 */
public final class FaceCaptureConfig {
    private final Context context;
    private final boolean debugMode;
    private final int maxImageCount;
    private final List<CheckerModel> images;
    private final long stepTimeout;
    private final long totalTimeout;
    private final boolean faceOnly;
    private final CaptureListener listener;

    private FaceCaptureConfig(Builder builder) {
        this.context = builder.context;
        this.debugMode = builder.debugMode;
        this.maxImageCount = builder.maxImageCount;
        // The copy is taken at build time and wrapped read-only, so getImages callers cannot
        // change the steps and the builder can keep being used.
        this.images = Collections.unmodifiableList(new ArrayList<>(builder.images));
        this.stepTimeout = builder.stepTimeout;
        this.totalTimeout = builder.totalTimeout;
        this.faceOnly = builder.faceOnly;
        this.listener = builder.listener;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public int getMaxImageCount() {
        return maxImageCount;
    }

    public List<CheckerModel> getImages() {
        return images;
    }

    public long getStepTimeout() {
        return stepTimeout;
    }

    public long getTotalTimeout() {
        return totalTimeout;
    }

    public boolean isFaceOnly() {
        return faceOnly;
    }

    public CaptureListener getListener() {
        return listener;
    }

    public static final class Builder {
        private final Context context;
        private boolean debugMode;
        /**
         * Used when setMaxImageCount is never called.
         */
        private int maxImageCount = 30;
        /**
         * Steps collect here in the order of addImages calls.
         */
        private final List<CheckerModel> images = new ArrayList<>();
        /**
         * Both timeouts stay 0 unless set.
         */
        private long stepTimeout;
        private long totalTimeout;
        private boolean faceOnly;
        private CaptureListener listener;

        /**
         * The context is the only value the builder requires up front and is stored as given.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder setMaxImageCount(int maxImageCount) {
            this.maxImageCount = maxImageCount;
            return this;
        }

        /**
         * Appends rather than replaces, so repeated calls build up the step list in call order; a
         * null list throws.
         */
        public Builder addImages(List<CheckerModel> images) {
            this.images.addAll(images);
            return this;
        }

        public Builder setStepTimeout(long stepTimeout) {
            this.stepTimeout = stepTimeout;
            return this;
        }

        public Builder setTotalTimeout(long totalTimeout) {
            this.totalTimeout = totalTimeout;
            return this;
        }

        public Builder setFaceOnly(boolean faceOnly) {
            this.faceOnly = faceOnly;
            return this;
        }

        public Builder setListener(CaptureListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values, so one builder can
         * produce several configs.
         */
        public FaceCaptureConfig build() {
            return new FaceCaptureConfig(this);
        }
    }
}
