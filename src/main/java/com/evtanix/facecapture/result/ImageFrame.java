/*
 * Holds one image's bytes, its dimensions and a capture timestamp, all fixed at construction. It
 * also has an index and a validity flag that callers may change later. The three-argument
 * constructor sets the timestamp to 0.
 */
package com.evtanix.facecapture.result;

import org.jetbrains.annotations.NotNull;

/**
 * Image frame model.
 */
public final class ImageFrame {
    @NotNull
    private final byte[] imageData;
    private final int width;
    private final int height;
    private final long timestamp;
    /**
     * index starts at 0 and valid starts at false until their setters run.
     */
    private int index;
    private boolean valid;

    public final int getHeight() {
        return this.height;
    }

    @NotNull
    public final byte[] getImageData() {
        // Returns the stored array itself, so any change the caller makes shows up in this frame.
        return this.imageData;
    }

    public final int getIndex() {
        return this.index;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final int getWidth() {
        return this.width;
    }

    public final boolean isValid() {
        return this.valid;
    }

    public final void setValid(boolean valid) {
        this.valid = valid;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public ImageFrame(@NotNull byte[] imageData, int width, int height, long timestamp) {
        this.imageData = imageData;
        this.width = width;
        this.height = height;
        this.timestamp = timestamp;
    }

    public ImageFrame(@NotNull byte[] imageData, int width, int height) {
        this(imageData, width, height, 0L);
    }

}
