/*
 * Immutable record of one frame: the raw bytes with their width, height and timestamp. The
 * constructor rejects a null array but otherwise stores it as given, and getImageData returns that
 * same array, so a change made through it is seen by every holder.
 */
package com.evtanix.hxocr.model;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * 图片数据模型
 * </p>
 */
public final class ImageModel {

    /**
     * 图片数据
     */
    @NotNull
    private final byte[] imageData;

    /**
     * 宽度
     */
    private final int width;

    /**
     * 高度
     */
    private final int height;

    /**
     * 时间戳
     */
    private final long timestamp;

    public ImageModel(@NotNull byte[] imageData, int width, int height, long timestamp) {
        Intrinsics.checkParameterIsNotNull(imageData, "imageData");
        this.imageData = imageData;
        this.width = width;
        this.height = height;
        this.timestamp = timestamp;
    }

    public final int getHeight() {
        return this.height;
    }

    @NotNull
    public final byte[] getImageData() {
        return this.imageData;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final int getWidth() {
        return this.width;
    }
}
