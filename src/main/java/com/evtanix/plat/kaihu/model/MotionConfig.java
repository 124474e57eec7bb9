/*
 * Holds the settings for a timed motion-detection step: the motions to run, whether a photo, a
 * video and spoken tips are wanted, timing values in seconds, frames per motion and a volume
 * level. parseJson overwrites every field from a JSON object and uses built-in defaults for
 * missing keys. The millis getters convert the second-based times for callers that schedule work.
 * toString writes the same keys back as JSON, so its output can be passed to parseJson again. The
 * nested Companion has only a private constructor.
 */
package com.evtanix.plat.kaihu.model;

import android.text.TextUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动作配置
 */
public final class MotionConfig {
    /**
     * Null when the "motionArray" key is missing or not a JSON array.
     */
    @Nullable
    private JSONArray motionArray;

    private boolean needPhoto;
    private boolean motionTipTts;
    private boolean needVideo;
    /**
     * 整个动作检测过程最大时间
     */
    private double detectionMaxTime = 30;
    /**
     * 两个动作之间的时间间隔
     */
    private double motionBetweenTime = 0.5;
    /**
     * 每个动作检测的帧数
     */
    private int motionFrame = 10;
    /**
     * 动作检测开始前的准备时间
     */
    private double detectionPrepareTime = 4;

    /**
     * Kept as a string with a default of "0.7". parseJson never leaves it empty, but the setter
     * accepts null.
     */
    @Nullable
    private String volumePercent = "0.7";

    /**
     * The default 0.5 seconds gives 500 milliseconds.
     */
    public final long getMotionBetweenMillis() {
        return toMillis(motionBetweenTime);
    }

    /**
     * The default 30 seconds gives 30000 milliseconds.
     */
    public final long getDetectionMaxMillis() {
        return toMillis(detectionMaxTime);
    }

    @Nullable
    public final JSONArray getMotionArray() {
        return motionArray;
    }

    public final int getMotionFrame() {
        return motionFrame;
    }

    /**
     * The default 4 seconds gives 4000 milliseconds.
     */
    public final long getDetectionPrepareMillis() {
        return toMillis(detectionPrepareTime);
    }

    @Nullable
    public final String getVolumePercent() {
        return volumePercent;
    }

    /**
     * Every field is overwritten, so a key missing from this object resets that field to its
     * default instead of keeping an earlier value set through a setter.
     */
    public void parseJson(@NotNull JSONObject jsonObject) throws JSONException {
        motionArray = jsonObject.optJSONArray("motionArray");
        needPhoto = jsonObject.optBoolean("needPhoto", false);
        motionTipTts = jsonObject.optBoolean("motionTipTts", false);
        needVideo = jsonObject.optBoolean("needVideo", false);
        detectionMaxTime = jsonObject.optDouble("detectionMaxTime", 30);
        motionBetweenTime = jsonObject.optDouble("motionBetweenTime", 0.5);
        detectionPrepareTime = jsonObject.optDouble("detectionPrepareTime", 4);
        motionFrame = jsonObject.optInt("motionFrame", 10);
        // An empty string under the key also falls back to "0.7", while a non-numeric string is
        // kept as given.
        String volumePercent = jsonObject.optString("volumePercent", "0.7");
        if (TextUtils.isEmpty(volumePercent)) {
            volumePercent = "0.7";
        }
        this.volumePercent = volumePercent;
    }

    public final boolean isNeedVideo() {
        return needVideo;
    }

    public final boolean isMotionTipTts() {
        return motionTipTts;
    }

    public final boolean isNeedPhoto() {
        return needPhoto;
    }

    /**
     * A null motionArray or volumePercent is left out of the output, because JSONObject.put with a
     * null value removes the key. A NaN or infinite time makes put throw, and the catch then
     * returns only the keys added before it.
     */
    @Override
    @NotNull
    public String toString() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("motionArray", this.motionArray);
            jsonObj.put("needPhoto", this.needPhoto);
            jsonObj.put("motionTipTts", this.motionTipTts);
            jsonObj.put("needVideo", this.needVideo);
            jsonObj.put("detectionMaxTime", this.detectionMaxTime);
            jsonObj.put("motionBetweenTime", this.motionBetweenTime);
            jsonObj.put("detectionPrepareTime", this.detectionPrepareTime);
            jsonObj.put("motionFrame", this.motionFrame);
            jsonObj.put("volumePercent", this.volumePercent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String str = jsonObj.toString();
        return str;
    }

    public final void setMotionBetweenTime(double motionBetweenTime) {
        this.motionBetweenTime = motionBetweenTime;
    }

    public final void setDetectionMaxTime(double detectionMaxTime) {
        this.detectionMaxTime = detectionMaxTime;
    }

    public final void setNeedVideo(boolean needVideo) {
        this.needVideo = needVideo;
    }

    public final void setMotionTipTts(boolean motionTipTts) {
        this.motionTipTts = motionTipTts;
    }

    public final void setNeedPhoto(boolean needPhoto) {
        this.needPhoto = needPhoto;
    }

    public final void setMotionArray(@Nullable JSONArray jsonArray) {
        this.motionArray = jsonArray;
    }

    public final void setMotionFrame(int motionFrame) {
        this.motionFrame = motionFrame;
    }

    public final void setDetectionPrepareTime(double detectionPrepareTime) {
        this.detectionPrepareTime = detectionPrepareTime;
    }

    public final void setVolumePercent(@Nullable String volumePercent) {
        this.volumePercent = volumePercent;
    }

    /**
     * The cast truncates toward zero, so 1.2345 seconds gives 1234 milliseconds and anything below
     * 0.001 seconds gives 0.
     */
    private final long toMillis(double value) {
        return (long) (value * 1000);
    }

    @NotNull
    public static final Companion companion = new Companion();

    /**
     * Has no members besides its private constructor, so it cannot be instantiated from outside.
     */
    public static final class Companion {
        private Companion() {

        }
    }
}
