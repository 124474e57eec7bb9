/*
 * Supplies fixed recognition parameters to SpeechEngine: the "zh_cn" language code, the microphone
 * as audio source, voice activity detection and punctuation on, partial results and saved audio
 * off, and at most 3 retries.
 */
package com.evtanix.plat.kaihu.model;

import android.media.MediaRecorder;

import com.evtanix.plat.kaihu.input.speech.SpeechEngine;

import java.util.HashMap;
import java.util.Map;

public class SpeechConfig implements SpeechEngine.RecognizeParams {

    @Override
    public String getLanguage() {
        return "zh_cn";
    }

    @Override
    public int getAudioSource() {
        return MediaRecorder.AudioSource.MIC;
    }

    @Override
    public boolean isEnableVad() {
        return true;
    }

    @Override
    public boolean isEnablePunctuation() {
        return true;
    }

    @Override
    public boolean isEnablePartialResult() {
        return false;
    }

    @Override
    public boolean isSaveAudio() {
        return false;
    }

    @Override
    public int getMaxRetryCount() {
        return 3;
    }

    /**
     * Builds a new map on each call, so a caller can change it without affecting later calls; all
     * three timeouts are 60 in whatever unit the engine reads.
     */
    @Override
    public Map<String, Integer> getSpeechTimeouts() {
        Map<String, Integer> timeouts = new HashMap<>();
        timeouts.put("vad_bos", 60);
        timeouts.put("vad_eos", 60);

        timeouts.put("key_speech_timeout", 60);
        return timeouts;
    }
}
