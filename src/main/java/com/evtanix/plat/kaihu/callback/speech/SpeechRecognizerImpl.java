/*
 * Adapts the app's SdkSpeechEngine to SpeechRecognizer2, the interface the older voice input
 * calls. Its two static converters turn the older SpeechConfig.Parameters into the engine's
 * RecognizeParams and wrap a ResultCallback as a RecognitionCallback; PluginSpeechRecognizer uses
 * the same converters.
 */
package com.evtanix.plat.kaihu.callback.speech;

import android.media.MediaRecorder;
import android.content.Context;

import com.evtanix.plat.kaihu.input.speech.SdkSpeechEngine;
import com.evtanix.plat.kaihu.input.speech.SpeechEngine;
import com.evtanix.plat.kaihu.speech.engine.SpeechConfig;

import java.util.Map;

import app.recognize.RecognizerFacade;

/**
 * The app's own recognizer (SdkSpeechEngine) for the older voice input.
 */
public class SpeechRecognizerImpl extends SdkSpeechEngine implements SpeechRecognizer2 {

    public SpeechRecognizerImpl(Context context) {
        super(context);
    }

    @Override
    public void setParams(SpeechConfig.Parameters params) {
        // The recognizer's log switch is set from the parameters before they reach the engine.
        RecognizerFacade.setLogEnabled(params.getOpenLogEnable());
        applyParams(toRecognizeParams(params));
    }

    @Override
    public void setResultCallback(ResultCallback callback) {
        setListener(toRecognitionCallback(callback));
    }

    @Override
    public void releaseReceiver(Context context) {
        release(context);
    }

    /** The older settings as the engines take them: partial results when a period is given. */
    static SpeechEngine.RecognizeParams toRecognizeParams(final SpeechConfig.Parameters params) {
        // The getters read params each time they are called; nothing is copied here.
        return new SpeechEngine.RecognizeParams() {
            @Override
            public String getLanguage() {
                return params.getLanguage();
            }

            @Override
            public int getAudioSource() {
                // The microphone is always the audio source, and punctuation below is always off,
                // whatever params hold.
                return MediaRecorder.AudioSource.MIC;
            }

            @Override
            public boolean isEnableVad() {
                return params.getVadEnable();
            }

            @Override
            public boolean isEnablePunctuation() {
                return false;
            }

            @Override
            public boolean isEnablePartialResult() {
                // A period of 0 or less turns partial results off; 500, for instance, turns them
                // on.
                return params.getCurResultPeriod() > 0;
            }

            @Override
            public boolean isSaveAudio() {
                // Audio is kept only when file deletion is disabled.
                return !params.getDeleteFileEnable();
            }

            @Override
            public int getMaxRetryCount() {
                // The engine's retry count takes the recognize timeout value unchanged.
                return params.getRecognizeTimeout();
            }

            @Override
            public Map<String, Integer> getSpeechTimeouts() {
                // The per-key speech timeouts are the params map itself.
                return params.getParameters();
            }
        };
    }

    static SpeechEngine.RecognitionCallback toRecognitionCallback(final ResultCallback callback) {
        // A null callback yields a null engine listener instead of a wrapper.
        if (callback == null) {
            return null;
        }
        // Each engine event is forwarded unchanged to the matching ResultCallback method.
        return new SpeechEngine.RecognitionCallback() {
            @Override
            public void onStartOfSpeech() {
                callback.onStartOfSpeech();
            }

            @Override
            public void onEndOfSpeech(int length) {
                callback.onEndOfSpeech(length);
            }

            @Override
            public void onCurrentResult(String text) {
                callback.onCurrentResult(text);
            }

            @Override
            public void onResult(String text) {
                callback.onResult(text);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        };
    }
}
