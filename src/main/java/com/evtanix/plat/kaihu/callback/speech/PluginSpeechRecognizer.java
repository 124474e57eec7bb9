/*
 * Adapts the host's BullSpeechEngine to the SpeechRecognizer2 calls of the older voice input,
 * translating settings and callbacks with SpeechRecognizerImpl's static converters so both
 * recognizers read them identically.
 */
package com.evtanix.plat.kaihu.callback.speech;

import android.content.Context;

import com.evtanix.plat.kaihu.input.speech.BullSpeechEngine;
import com.evtanix.plat.kaihu.speech.engine.SpeechConfig;

/**
 * The host app's recognizer (BullSpeechEngine) for the older voice input; isUnavailable when the
 * host hands none.
 */
public class PluginSpeechRecognizer extends BullSpeechEngine implements SpeechRecognizer2 {

    public PluginSpeechRecognizer() {
        super(null);
    }

    @Override
    public void setParams(SpeechConfig.Parameters params) {
        // Unlike SpeechRecognizerImpl, no log switch is set here.
        applyParams(SpeechRecognizerImpl.toRecognizeParams(params));
    }

    @Override
    public void setResultCallback(ResultCallback callback) {
        setListener(SpeechRecognizerImpl.toRecognitionCallback(callback));
    }

    @Override
    public void releaseReceiver(Context context) {
        release(context);
    }
}
