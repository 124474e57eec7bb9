/*
 * Maps every SpeechEngine call onto the host recognizer fetched once from PluginServiceBridge at
 * construction, and forwards the host's five listener events one for one to the caller's callback.
 * Each method checks the host first, so an engine built while the host offered none stays inert
 * for its lifetime.
 */
package com.evtanix.plat.kaihu.input.speech;

import android.content.Context;

import com.evtanix.bull.plugininterface.BullRecognizedInterface;
import com.evtanix.plat.kaihu.apkplugin.PluginServiceBridge;

/**
 * The host app's recognizer (its "action_recognized" service). Unavailable when the host hands
 * none; then every call does nothing and the volume is 0.
 */
public class BullSpeechEngine implements SpeechEngine {
    /**
     * Final: a host that appears later is not picked up; a new engine has to be made.
     */
    private final BullRecognizedInterface host;

    public BullSpeechEngine(Context context) {
        this.host = PluginServiceBridge.getRecognizedInterface();
    }

    /**
     * Lets callers test for a missing host before relying on this engine.
     */
    public boolean isUnavailable() {
        return host == null;
    }

    @Override
    public void setListener(final RecognitionCallback callback) {
        if (host == null) {
            return;
        }
        // A null callback is passed to the host as null instead of as a wrapper that would call
        // into null.
        host.setRecognizedListener(callback == null ? null : new BullRecognizedInterface.RecognizedListener() {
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
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    @Override
    public void applyParams(RecognizeParams params) {
        if (host != null) {
            // Only language, voice detection and timeouts reach the host; the other
            // RecognizeParams values are not read here.
            host.setRecognizeParams(params.getLanguage(), params.isEnableVad(), params.getSpeechTimeouts());
        }
    }

    @Override
    public void startRecord() {
        if (host != null) {
            host.startRecognize();
        }
    }

    @Override
    public void stopRecord() {
        if (host != null) {
            host.stopRecognize();
        }
    }

    @Override
    public void cancelRecord() {
        if (host != null) {
            host.cancelRecognize();
        }
    }

    @Override
    public double getDecibel() {
        // 0 when there is no host.
        return host == null ? 0 : host.getVolume();
    }

    @Override
    public String getRecordingFilePath(Context context) {
        // "" rather than null when there is no host.
        return host == null ? "" : host.getRecordDir(context);
    }

    @Override
    public void release(Context context) {
        if (host != null) {
            host.release(context);
        }
    }
}
