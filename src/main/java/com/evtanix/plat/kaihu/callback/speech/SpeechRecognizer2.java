package com.evtanix.plat.kaihu.callback.speech;

import android.content.Context;

import com.evtanix.plat.kaihu.speech.engine.SpeechConfig;

/**
 * The recognizer of the older voice input (manager.SpeechInput): the same engines as
 * input.speech.SpeechEngine under the names that input calls.
 */
public interface SpeechRecognizer2 {

    interface ResultCallback {
        void onError(int errorCode, String desc);

        void onStartOfSpeech();

        void onEndOfSpeech(int length);

        void onCurrentResult(String result);

        void onResult(String result);
    }

    void setParams(SpeechConfig.Parameters params);

    void setResultCallback(ResultCallback callback);

    void startRecord();

    void stopRecord();

    void cancelRecord();

    double getDecibel();

    String getRecordingFilePath(Context context);

    void releaseReceiver(Context context);
}
