/*
 * Serializable holder for the settings of a liveness check: preparation time, a list of motions to
 * perform, the maximum check time, the gap between motions, the frame count, the photo, TTS and
 * video flags, and the playback volume. Each Motion pairs a type from the MOTION_TYPE constants (1
 * to 5) with a prompt text and a frame count. parseParam is empty, so values come only from the
 * defaults and the setters. The defaults are 4.0 s preparation, 30.0 s maximum, 0.5 s between
 * motions, 10 frames and volume "0.7".
 */
package com.evtanix.plat.kaihu.api.model;

import com.evtanix.plat.kaihu.api.IModel;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

/**
 * @Description 活体识别
 */
public class LiveDetectorModel implements IModel, Serializable {

    /**
     * Fixed identifier for the outer class's serialized form.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 动作，摇头
     */
    public static final int MOTION_TYPE_SHAKE = 1;
    /**
     * 动作，眨眼
     */
    public static final int MOTION_TYPE_BLINK = 2;
    /**
     * 动作，张嘴
     */
    public static final int MOTION_TYPE_MOUTH= 3;
    /**
     * 动作，注视
     */
    public static final int MOTION_TYPE_WATCH= 4;
    /**
     * 动作，点头
     */
    public static final int MOTION_TYPE_NOD = 5;

    /**
     * 准备时间，默认4秒
     */
    private double prepareTime = 4.0;

    /**
     * 动作对象数组
     */
    private Motion[] motionArray = null;

    /**
     * 活体检测最大时间范围，单位秒，默认30
     */
    private double detectionMaxTime = 30.0;

    /**
     * 动作间的间隔时间，单位秒，默认0.5
     */
    private double betweenTime = 0.5;

    /**
     * 动作帧数，默认10
     */
    private int motionFrame = 10;

    /**
     * 是否需要处理照片，默认false
     */
    private boolean isNeedProcessPhoto = false;

    /**
     * 是否需要活体检测过程中的动作TTS，默认false
     */
    private boolean isNeedMotionTipTts = false;

    /**
     * 是否需要活体检测过程中的视频，默认false
     */
    private boolean isNeedDetectionVideo = false;

    /**
     * 音量调节值，默认0.7
     */
    private String volumePercent = "0.7";

    /**
     * 动作对象
     */
    public static class Motion implements Serializable {
        /**
         * 动作类型，MOTION_TYPE_XXX中定义的常量值
         */
        public int motionType;

        /**
         * 动作提示语
         */
        public String motionTip;

        /**
         * 动作持续帧数
         */
        public int motionPassFrame;

        /**
         * Frame count for this one motion, separate from the outer motionFrame value; no range is
         * checked.
         */
        public int getMotionPassFrame() {
            return motionPassFrame;
        }

        public String getMotionTip() {
            return motionTip;
        }

        /**
         * Expected to hold one of the MOTION_TYPE_* values 1 to 5, but nothing here enforces that,
         * and a new Motion has type 0.
         */
        public int getMotionType() {
            return motionType;
        }

        public void setMotionPassFrame(int motionPassFrame) {
            this.motionPassFrame = motionPassFrame;
        }

        public void setMotionTip(String motionTip) {
            this.motionTip = motionTip;
        }

        /**
         * Accepts any int, not only the MOTION_TYPE_* values.
         */
        public void setMotionType(int motionType) {
            this.motionType = motionType;
        }
    }

    public double getBetweenTime() {
        return betweenTime;
    }

    /**
     * The value is in seconds and is 30.0 unless set.
     */
    public double getDetectionMaxTime() {
        return detectionMaxTime;
    }

    /**
     * Returns the stored array itself, and returns null while no motions have been set.
     */
    public Motion[] getMotionArray() {
        return motionArray;
    }

    public int getMotionFrame() {
        return motionFrame;
    }

    public double getPrepareTime() {
        return prepareTime;
    }

    public String getVolumePercent() {
        return volumePercent;
    }

    public boolean isNeedDetectionVideo() {
        return isNeedDetectionVideo;
    }

    public boolean isNeedMotionTipTts() {
        return isNeedMotionTipTts;
    }

    public boolean isNeedProcessPhoto() {
        return isNeedProcessPhoto;
    }

    public void setBetweenTime(double betweenTime) {
        this.betweenTime = betweenTime;
    }

    public void setDetectionMaxTime(double detectionMaxTime) {
        this.detectionMaxTime = detectionMaxTime;
    }

    /**
     * Keeps the caller's array reference without copying it.
     */
    public void setMotionArray(Motion[] motionArray) {
        this.motionArray = motionArray;
    }

    public void setMotionFrame(int motionFrame) {
        this.motionFrame = motionFrame;
    }

    /**
     * The setter names drop the "is" prefix of the fields they write.
     */
    public void setNeedDetectionVideo(boolean needDetectionVideo) {
        isNeedDetectionVideo = needDetectionVideo;
    }

    public void setNeedMotionTipTts(boolean needMotionTipTts) {
        isNeedMotionTipTts = needMotionTipTts;
    }

    public void setNeedProcessPhoto(boolean needProcessPhoto) {
        isNeedProcessPhoto = needProcessPhoto;
    }

    /**
     * Accepts any double, including zero or negative values.
     */
    public void setPrepareTime(double prepareTime) {
        this.prepareTime = prepareTime;
    }

    public void setVolumePercent(String volumePercent) {
        this.volumePercent = volumePercent;
    }

    /**
     * Motion does not override toString, so each element of motionArray prints with Object's
     * default form.
     */
    @Override public String toString() {
        return "LiveDetectorModel{"
                + "prepareTime="
                + prepareTime
                + ", motionArray="
                + Arrays.toString(motionArray)
                + ", detectionMaxTime="
                + detectionMaxTime
                + ", betweenTime="
                + betweenTime
                + ", motionFrame="
                + motionFrame
                + ", isNeedProcessPhoto="
                + isNeedProcessPhoto
                + ", isNeedMotionTipTts="
                + isNeedMotionTipTts
                + ", isNeedDetectionVideo="
                + isNeedDetectionVideo
                + ", volumePercent='"
                + volumePercent
                + '\''
                + '}';
    }

    /**
     * Left empty, so the map is ignored and every field keeps its default or set value.
     */
    @Override public void parseParam(Map<String, Object> map) {

    }
}
