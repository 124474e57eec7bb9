/*
 * Adapter from SpeechEngine to the app.recognize library: calls go to the library's
 * RecognizeEngine instance, settings to its shared RecognizeConfig, and the library's listener
 * events pass one for one to the caller's callback. Because the config is a shared instance,
 * settings applied through one engine hold for every later recording until applied again.
 */
package com.evtanix.plat.kaihu.input.speech;

import android.content.Context;

import java.util.Map;

import app.recognize.RecognizeConfig;
import app.recognize.RecognizeEngine;
import app.recognize.RecognizeListener;

/**
 * The app's own recognizer: the speech library (app.recognize) with its shared config. Partial
 * results are polled every second when asked for; audio source, punctuation, saving and retries
 * are the library's own.
 */
public class SdkSpeechEngine implements SpeechEngine {
    private final Context context;
    /**
     * From RecognizeEngine.getInstance; release only cancels and detaches, it does not drop this
     * instance.
     */
    private final RecognizeEngine engine;

    public SdkSpeechEngine(Context context) {
        this.context = context;
        this.engine = RecognizeEngine.getInstance(context);
    }

    @Override
    public void setListener(final RecognitionCallback callback) {
        // A null callback clears the library listener instead of wrapping null.
        engine.setListener(callback == null ? null : new RecognizeListener() {
            @Override
            public void onStartOfSpeech() {
                callback.onStartOfSpeech();
            }

            @Override
            public void onEndOfSpeech(int result) {
                callback.onEndOfSpeech(result);
            }

            @Override
            public void onCurrentResult(String message) {
                callback.onCurrentResult(message);
            }

            @Override
            public void onResult(String message) {
                callback.onResult(message);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    @Override
    public void applyParams(RecognizeParams params) {
        RecognizeConfig config = RecognizeConfig.getInstance();
        config.setLanguage(params.getLanguage());
        config.setVadEnabled(params.isEnableVad());
        config.setResultEnabled(params.isEnablePartialResult());
        // Mode 1 when partial results are wanted, 0 otherwise; the same flag also turns result
        // delivery on.
        config.setRecognizeMode(params.isEnablePartialResult() ? 1 : 0);
        Map<String, Integer> timeouts = params.getSpeechTimeouts();
        // A null map leaves the library's timeouts as they were, and null values are skipped, so
        // {"a": 3000, "b": null} sets only "a".
        if (timeouts != null) {
            for (Map.Entry<String, Integer> e : timeouts.entrySet()) {
                if (e.getValue() != null) {
                    config.setParam(e.getKey(), e.getValue());
                }
            }
        }
    }

    @Override
    public void startRecord() {
        engine.start();
    }

    @Override
    public void stopRecord() {
        engine.stop();
    }

    @Override
    public void cancelRecord() {
        engine.cancel();
    }

    @Override
    public double getDecibel() {
        return engine.getVolume();
    }

    @Override
    public String getRecordingFilePath(Context context) {
        // Uses the given context, or the one from construction when it is null.
        return RecognizeConfig.getInstance().getFilePath(context != null ? context : this.context);
    }

    @Override
    public void release(Context context) {
        // Cancels any running recording without a result, then detaches the callback; the context
        // argument is not read.
        engine.cancel();
        engine.setListener(null);
    }
}
