package com.evtanix.bull.plugininterface;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the host app's speech-recognition service interface (host bundle plug-in API). The
 * host hands an implementation in through its service registry ("action_recognized"); this
 * declares the members the kaihu speech engines call.
 */
public interface BullRecognizedInterface {

    /** What the host reports while it recognizes; code/message on failure. */
    interface RecognizedListener {
        void onStartOfSpeech();

        void onEndOfSpeech(int length);

        void onCurrentResult(String text);

        void onResult(String text);

        void onError(int code, String message);
    }

    void setRecognizedListener(RecognizedListener listener);

    /** Language ("zh_cn", "en_us"), voice detection on/off, and the timeouts (vad_bos, vad_eos, key_speech_timeout). */
    void setRecognizeParams(String language, boolean vadEnabled, Map<String, Integer> timeouts);

    void startRecognize();

    void stopRecognize();

    void cancelRecognize();

    double getVolume();

    /** The folder the host keeps the recorded .wav files in. */
    String getRecordDir(Context context);

    void release(Context context);
}
