/*
 * Serializable holder for the settings of an AI-driven video recording: the recording gap, the
 * content objects, the page title, the voice-recognition, thumbnail, TTS-wait and answer-check
 * flags, and the playback volume. parseParam is empty, so values come only from the field
 * defaults, the public fields or the setters.
 */
package com.evtanix.plat.kaihu.api.model;

import com.evtanix.plat.kaihu.api.IModel;
import com.evtanix.plat.kaihu.model.VideoRecordAIParam;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

/**
 * @Description AiVideo视频录制参数
 */
public class AiVideoRecordModel implements IModel, Serializable {

    /**
     * Keeps the serialized form stable; changing it makes instances serialized under the old value
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 默认音量播放值
     */
    public static final String VOLUME_PERCENT_DEFAULT = "0.7";

    /**
     * 默认录制时间间隔
     */
    private static final int DEF_RECORD_GAP = 5;

    /**
     * 录制时间间隔
     */
    public int recordGap = DEF_RECORD_GAP;

    /**
     * 录屏内容对象
     */
    public VideoRecordAIParam.ContentObj[] contentObjs;

    /**
     * 是否打开录音语音识别功能 true是；false否，默认false
     */
    public boolean openVoiceRecognize;

    /**
     * 页面标题
     */
    public String recordPageTitle;

    /**
     * 是否需要视频缩略图 true是；false否，默认false
     */
    public boolean needVideoThumbnail;

    /**
     * 是否需要等待语音合成结束 ture是；false否，默认false
     */
    public boolean needTTSSynthesizeWait = false;

    /**
     * 是否需要校验答案内容，true是；false否，默认false
     */
    public boolean needAnswerContentCheck = false;

    /**
     * 音量调节值，默认0.7
     */
    public String volumePercent = VOLUME_PERCENT_DEFAULT;

    /**
     * Returns the stored array itself, so changes a caller makes to its elements show up in this
     * model.
     */
    public VideoRecordAIParam.ContentObj[] getContentObjs() {
        return contentObjs;
    }

    /**
     * Returns 5 (DEF_RECORD_GAP) unless a setter or direct field write has replaced it.
     */
    public int getRecordGap() {
        return recordGap;
    }

    public String getRecordPageTitle() {
        return recordPageTitle;
    }

    /**
     * The volume is kept as text, "0.7" by default, and is never parsed or range-checked here.
     */
    public String getVolumePercent() {
        return volumePercent;
    }

    public boolean isNeedAnswerContentCheck() {
        return needAnswerContentCheck;
    }

    public boolean isNeedTTSSynthesizeWait() {
        return needTTSSynthesizeWait;
    }

    public boolean isNeedVideoThumbnail() {
        return needVideoThumbnail;
    }

    public boolean isOpenVoiceRecognize() {
        return openVoiceRecognize;
    }

    /**
     * Stores the caller's array reference as is, without copying it; null is accepted.
     */
    public void setContentObjs(VideoRecordAIParam.ContentObj[] contentObjs) {
        this.contentObjs = contentObjs;
    }

    public void setNeedAnswerContentCheck(boolean needAnswerContentCheck) {
        this.needAnswerContentCheck = needAnswerContentCheck;
    }

    public void setNeedTTSSynthesizeWait(boolean needTTSSynthesizeWait) {
        this.needTTSSynthesizeWait = needTTSSynthesizeWait;
    }

    public void setNeedVideoThumbnail(boolean needVideoThumbnail) {
        this.needVideoThumbnail = needVideoThumbnail;
    }

    public void setOpenVoiceRecognize(boolean openVoiceRecognize) {
        this.openVoiceRecognize = openVoiceRecognize;
    }

    /**
     * Accepts any int, including zero or negative values.
     */
    public void setRecordGap(int recordGap) {
        this.recordGap = recordGap;
    }

    public void setRecordPageTitle(String recordPageTitle) {
        this.recordPageTitle = recordPageTitle;
    }

    /**
     * Accepts any string, including null or non-numeric text.
     */
    public void setVolumePercent(String volumePercent) {
        this.volumePercent = volumePercent;
    }

    @Override public String toString() {
        // Arrays.toString prints "null" for a null array and otherwise calls each ContentObj's own
        // toString.
        return "AiVideoRecordModel{"
                + "recordGap="
                + recordGap
                + ", contentObjs="
                + Arrays.toString(contentObjs)
                + ", openVoiceRecognize="
                + openVoiceRecognize
                + ", recordPageTitle='"
                + recordPageTitle
                + '\''
                + ", needVideoThumbnail="
                + needVideoThumbnail
                + ", needTTSSynthesizeWait="
                + needTTSSynthesizeWait
                + ", needAnswerContentCheck="
                + needAnswerContentCheck
                + ", volumePercent='"
                + volumePercent
                + '\''
                + '}';
    }

    /**
     * Left empty, so the map is ignored and every field keeps its current value.
     */
    @Override public void parseParam(Map<String, Object> map) {

    }
}
