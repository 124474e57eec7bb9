/*
 * Serializable holder for video-recording settings, read by VideoRecordAction to build
 * SingleVideoParams. It holds the record type (1 for text, 2 for voice), the recording texts and
 * notice, the expected content and match rate, the page title, the minimum and maximum duration,
 * and the voice-check and thumbnail flags. It also holds upload, video, audio and record-URL
 * strings. parseParam is empty, so values come only from the public fields, their defaults and the
 * setters.
 */
package com.evtanix.plat.kaihu.api.model;

import com.evtanix.plat.kaihu.api.IModel;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

/**
 * @Description 录制视频参数
 */

public class VideoRecordModel implements IModel, Serializable {

    /**
     * Fixed identifier for the serialized form; it is also exposed through getSerialVersionUID.
     */
    private static final long serialVersionUID = 1L;
    public static final int RECORD_TYPE_TEXT = 1;
    /**
     * VideoRecordAction compares the record type against the literal 2, which equals this
     * constant; only this type passes mRecordUrl on as the session id.
     */
    public static final int RECORD_TYPE_VOICE = 2;

    /**
     * Defaults to 0, which matches neither constant, so an unset model is treated as non-voice by
     * VideoRecordAction.
     */
    public int recordType;            //录制类型：1 文本录制 2声音录制
    public String mUploadUrl;
    //视频录制音频文本
    public String[] mVideoRecordContent;
    public String mVideoPath;
    public String mVideoLength;
    // voice record(语音录制）
    public String mRecordUrl;
    public String mAudioPath;
    public String mVideoNoticeContent;
    public boolean mOnlyRecord;
    public String mExpectContent;

    //匹配度
    public String mMatchRate = "0.8";
    //录制页面标题
    public String recordPageTitle;

    //视频录制最短时间
    public Double miniRecordTime = 5.0;
    //视频录制最长时间
    public Double maxRecordTime = 15.0;
    //是否开启语音校验
    public boolean isOpenVoiceCheck = true;
    //是否需要缩略图
    public boolean isNeedVideoThumbnail = false;

    public String getAudioPath() {
        return mAudioPath;
    }

    public String getExpectContent() {
        return mExpectContent;
    }

    /**
     * The rate is kept as text, "0.8" by default, and is handed on unparsed as extraTwo.
     */
    public String getMatchRate() {
        return mMatchRate;
    }

    /**
     * A boxed Double defaulting to 15.0; a setter can make it null, and nothing checks that it is
     * at least the minimum.
     */
    public Double getMaxRecordTime() {
        return maxRecordTime;
    }

    /**
     * A boxed Double defaulting to 5.0, passed as the minimum duration; null is accepted.
     */
    public Double getMiniRecordTime() {
        return miniRecordTime;
    }

    public String getRecordPageTitle() {
        return recordPageTitle;
    }

    public int getRecordType() {
        return recordType;
    }

    /**
     * Only used by VideoRecordAction when the record type is 2.
     */
    public String getRecordUrl() {
        return mRecordUrl;
    }

    /**
     * Pairs with setUploadUrl despite the different spelling, so tools that match getters to
     * setters by name will not link the two.
     */
    public String getUloadUrl() {
        return mUploadUrl;
    }

    public String getVideoLength() {
        return mVideoLength;
    }

    public String getVideoNoticeContent() {
        return mVideoNoticeContent;
    }

    public String getVideoPath() {
        return mVideoPath;
    }

    /**
     * Returns the stored array itself; VideoRecordAction passes it on as serverNodes.
     */
    public String[] getVideoRecordContent() {
        return mVideoRecordContent;
    }

    public boolean isNeedVideoThumbnail() {
        return isNeedVideoThumbnail;
    }

    public boolean isOnlyRecord() {
        return mOnlyRecord;
    }

    /**
     * Defaults to true, so the voice check stays on unless it is turned off.
     */
    public boolean isOpenVoiceCheck() {
        return isOpenVoiceCheck;
    }

    public void setAudioPath(String mAudioPath) {
        this.mAudioPath = mAudioPath;
    }

    public void setExpectContent(String mExpectContent) {
        this.mExpectContent = mExpectContent;
    }

    public void setMatchRate(String mMatchRate) {
        this.mMatchRate = mMatchRate;
    }

    public void setMaxRecordTime(Double maxRecordTime) {
        this.maxRecordTime = maxRecordTime;
    }

    public void setMiniRecordTime(Double miniRecordTime) {
        this.miniRecordTime = miniRecordTime;
    }

    /**
     * These setters write the is-prefixed fields while dropping the prefix from their own names.
     */
    public void setNeedVideoThumbnail(boolean needVideoThumbnail) {
        isNeedVideoThumbnail = needVideoThumbnail;
    }

    public void setOnlyRecord(boolean mOnlyRecord) {
        this.mOnlyRecord = mOnlyRecord;
    }

    public void setOpenVoiceCheck(boolean openVoiceCheck) {
        isOpenVoiceCheck = openVoiceCheck;
    }

    public void setRecordPageTitle(String recordPageTitle) {
        this.recordPageTitle = recordPageTitle;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setRecordUrl(String mRecordUrl) {
        this.mRecordUrl = mRecordUrl;
    }

    public void setUploadUrl(String mUploadUrl) {
        this.mUploadUrl = mUploadUrl;
    }

    public void setVideoLength(String mVideoLength) {
        this.mVideoLength = mVideoLength;
    }

    public void setVideoNoticeContent(String mVideoNoticeContent) {
        this.mVideoNoticeContent = mVideoNoticeContent;
    }

    public void setVideoPath(String mVideoPath) {
        this.mVideoPath = mVideoPath;
    }

    public void setVideoRecordContent(String[] mVideoRecordContent) {
        this.mVideoRecordContent = mVideoRecordContent;
    }

    @Override public String toString() {
        // Arrays.toString prints "null" for a null text array; every other field is printed
        // directly.
        return "VideoRecordModel{" + "recordType=" + recordType + ", mUploadUrl='" + mUploadUrl + '\''
                + ", mVideoRecordContent=" + Arrays.toString(mVideoRecordContent) + ", mVideoPath='"
                + mVideoPath + '\'' + ", mVideoLength='" + mVideoLength + '\'' + ", mRecordUrl='" + mRecordUrl
                + '\'' + ", mAudioPath='" + mAudioPath + '\'' + ", mVideoNoticeContent='"
                + mVideoNoticeContent + '\'' + ", mOnlyRecord=" + mOnlyRecord + ", mExpectContent='"
                + mExpectContent + '\'' + ", mMatchRate='" + mMatchRate + '\'' + ", recordPageTitle='"
                + recordPageTitle + '\'' + ", miniRecordTime=" + miniRecordTime + ", maxRecordTime="
                + maxRecordTime + ", isOpenVoiceCheck=" + isOpenVoiceCheck + ", isNeedVideoThumbnail="
                + isNeedVideoThumbnail + '}';
    }

    /**
     * Always returns 1, the constant above.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Left empty, so the map is ignored and every field keeps its current value.
     */
    @Override public void parseParam(Map<String, Object> map) {

    }
}
