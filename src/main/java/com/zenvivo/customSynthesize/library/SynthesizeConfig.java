/*
 * Holds synthesis settings in one object shared through getInstance, which TokenBuilder reads for
 * the engine name, endsil and user id. The constructor sets the defaults: volume and speed 50,
 * endsil 5, auto check on, not playing, not streaming and an empty engine name, while userId stays
 * null until it is set.
 */
package com.zenvivo.customSynthesize.library;

import android.media.PlaybackParams;

import androidx.annotation.RequiresApi;

/**
 * 合成基本配置
 */
public class SynthesizeConfig {

    private int volume;
    private boolean playing;
    private PlaybackParams playbackParams;
    /**
     * 当前使用的合成引擎名称
     */
    private String engineName;
    private boolean autoCheck;
    private int speed;
    private String userId;
    private int endsil;
    /**
     * 流式播放的标记。
     */
    private boolean streaming;
    private static SynthesizeConfig instance;

    public SynthesizeConfig() {
        playing = false;
        volume = 50;
        engineName = "";
        autoCheck = true;
        speed = 50;
        endsil = 5;
        streaming = false;
    }

    /**
     * Synchronized so concurrent first calls create only one instance; the public constructor
     * still lets callers make separate objects that getInstance never returns.
     */
    public static synchronized SynthesizeConfig getInstance() {
        if (instance == null) {
            instance = new SynthesizeConfig();
        }
        return instance;
    }

    public int getEndsil() {
        return endsil;
    }

    public String getEngineName() {
        return engineName;
    }

    /**
     * Created on first call and then reused, so changes made to the returned object persist; needs
     * API 23.
     */
    @RequiresApi(api = 23)
    public PlaybackParams getPlaybackParams() {
        if (playbackParams == null) {
            playbackParams = new PlaybackParams();
        }
        return playbackParams;
    }

    public int getVolume() {
        return volume;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isAutoCheck() {
        return autoCheck;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void setAutoCheck(boolean autoCheck) {
        this.autoCheck = autoCheck;
    }

    public void setEngineName(String engineName) {
        this.engineName = engineName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
