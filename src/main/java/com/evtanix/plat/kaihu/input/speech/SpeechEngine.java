package com.evtanix.plat.kaihu.input.speech;

import android.content.Context;

import java.util.Map;

/**
 * A speech recognizer the voice pages record with: the app's own (SdkSpeechEngine) or the host's
 * (BullSpeechEngine).
 */
public interface SpeechEngine {

    interface RecognitionCallback {
        void onStartOfSpeech();

        void onEndOfSpeech(int length);

        void onCurrentResult(String text);

        void onResult(String text);

        void onError(int code, String msg);
    }

    /** How to recognize: language, audio, voice detection and the timeouts. */
    interface RecognizeParams {
        String getLanguage();

        int getAudioSource();

        boolean isEnableVad();

        boolean isEnablePunctuation();

        boolean isEnablePartialResult();

        boolean isSaveAudio();

        int getMaxRetryCount();

        Map<String, Integer> getSpeechTimeouts();
    }

    void setListener(RecognitionCallback callback);

    void applyParams(RecognizeParams params);

    void startRecord();

    /** Ends the recording and asks for the result. */
    void stopRecord();

    /** Drops the recording without a result. */
    void cancelRecord();

    double getDecibel();

    /** The folder the recordings (.wav) are written to. */
    String getRecordingFilePath(Context context);

    void release(Context context);
}
