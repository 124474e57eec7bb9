/*
 * Mutable outcome of a face capture: a status code, a message and a time value, plus frames keyed
 * by sequence number. A code of 1001 counts as success, and reset restores code 1000 with an empty
 * message and no frames. Equality and hashing use only code, message and time, so two results that
 * hold different frames can still be equal. The video path is read from the VideoManager singleton
 * rather than stored here.
 */
package com.evtanix.facecapture.result;

import com.evtanix.fba.media.VideoManager;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 采集人脸模型对象
 */
public final class FaceResult {
    private int code;
    @NotNull
    private String msg;
    private long time;
    /**
     * Keyed by sequence number. A HashMap does not keep insertion order.
     */
    private final HashMap<Integer, ImageFrame> images;

    public final void addImage(int seq, @NotNull byte[] imgData, int width, int height) {
        // The first frame stored for a sequence wins, and later adds with the same key are
        // ignored. putImage differs: it overwrites.
        if (!this.images.containsKey(seq)) {
            images.put(seq, new ImageFrame(imgData, width, height));
        }

    }

    public final void clear() {
        this.images.clear();
    }

    public final int getCode() {
        return this.code;
    }

    @NotNull
    public final ImageFrame getImage(int seq) {
        ImageFrame image = this.images.get(seq);
        // A missing key returns a 0x0 placeholder holding one zero byte instead of null. Callers
        // can tell it apart by its zero width and height.
        if (image == null) {
            image = new ImageFrame(new byte[]{(byte)0}, 0, 0);
        }

        return image;
    }

    public final int getImageCount() {
        return this.images.size();
    }

    @NotNull
    public final String getMsg() {
        return this.msg;
    }

    public final long getTime() {
        return this.time;
    }

    @NotNull
    public final String getFilePath() {
        VideoManager videoManager = VideoManager.getInstance();
        String filePath = videoManager.getFilePath();
        // Stays empty until VideoManager.init runs with recording enabled.
        return filePath;
    }

    public final boolean isSuccess() {
        int currentCode = this.code;
        return currentCode == 1001;
    }

    public final void putImage(int seq, @NotNull ImageFrame imageModel) {
        this.images.put(seq, imageModel);
    }

    public final void reset() {
        this.code = 1000;
        this.msg = "";
        this.time = 0L;
        this.clear();
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setMsg(@NotNull String msg) {
        this.msg = msg;
    }

    public final void setTime(long time) {
        this.time = time;
    }

    @Override
    @NotNull
    public String toString() {
        StringBuilder builder = new StringBuilder();
        return builder.append("code : ").append(this.code).append(" ,msg : ").append(this.msg).append(" ,time : ").append(this.time).append(" ,").append("mapSize : ").append(this.getImageCount()).toString();
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof FaceResult) {
                FaceResult result = (FaceResult) other;
                if (this.code == result.code && Intrinsics.areEqual(this.msg, result.msg) && this.time == result.time) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = this.code * 31;
        String msg = this.msg;
        // Mixes code, message hash and time with factor 31, in that order, over the same fields
        // equals compares.
        return (result + (msg != null ? msg.hashCode() : 0)) * 31 + Long.hashCode(this.time);
    }

    public FaceResult(int code, @NotNull String msg, long time) {
        super();
        this.code = code;
        this.msg = msg;
        this.time = time;
        this.images = new HashMap<>();
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public static final FaceResult.Companion Companion = new FaceResult.Companion();
}
