/*
 * Single front for text-to-speech. speak halts any running speech, sets fixed speed, pitch and
 * sampling values, the engine name, the auto check flag and the user id, registers one shared
 * listener and stores the caller's callback, then starts synthesis. The listener forwards finish,
 * audio chunks and errors to the current callback and only logs or ignores other events. stop
 * pauses, while stopAndDetach stops and removes the listener.
 */
package com.evtanix.plat.kaihu.activity.khstep.video.media;

import android.content.Context;

import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.zenvivo.customSynthesize.library.SynthesizeConfig;
import com.zenvivo.customSynthesize.library.SynthesizeListener;
import com.zenvivo.customSynthesize.library.engine.SynthesizeChannel;
import com.zenvivo.customSynthesize.library.model.AudioChunk;
import com.zenvivo.customSynthesize.library.model.TtsParams;

public class TtsHelper {
    public static final String TAG = "a";
    private static TtsHelper instance;
    private TtsCallback callback;
    /**
     * One listener serves every speak call and reads callback when each event arrives, so events
     * reach whichever callback was stored last.
     */
    SynthesizeListener ttsListener = new SynthesizeListener() {
        @Override
        public void onFinish() {
            KaiHuLogger.debug(TAG, "onSpeakFinish");
            if (null != callback) {
                callback.onFinish();
            }
        }

        @Override
        public void onSentence(String msg) {
        }

        @Override
        public void onStop() {
            KaiHuLogger.debug(TAG, "onSpeakStop");
        }

        @Override
        public void onAudioChunk(AudioChunk audioInfo) {
            if (null != callback) {
                callback.onAudioData(audioInfo);
            }
        }

        @Override
        public void onResume() {
            KaiHuLogger.debug(TAG, "onSpeakResume");
        }

        @Override
        public void onPause() {
            KaiHuLogger.debug(TAG, "onSpeakPause");
        }

        @Override
        public void onPlayProgress(float percent, int len, int total, String msg) {
        }

        @Override
        public void onStart() {
            KaiHuLogger.debug(TAG, "onSpeakStart");
        }

        @Override
        public void onError(int errCode, String message) {
            KaiHuLogger.debug(TAG, "onError code " + errCode + " msg " + message);

            if (null != callback) {
                callback.onError(errCode, message);
            }
        }
    };

    private TtsHelper() {
    }

    public static TtsHelper getInstance() {
        if (null == instance) {
            instance = new TtsHelper();
        }

        return instance;
    }

    public interface TtsCallback {
        public void onFinish();

        public void onAudioData(AudioChunk audioInfo);

        public void onError(int code, String msg);
    }

    public void speak(Context ctx, String text, TtsCallback cb, Boolean isAutoPlay) {
        if (SynthesizeChannel.isSpeaking()) {
            SynthesizeChannel.stopSpeaking();
        }

        TtsParams ttsParams = new TtsParams();
        ttsParams.setSpeed(100);
        ttsParams.setPitch(0);
        ttsParams.setSamplingRate(0);
        SynthesizeConfig.getInstance().setEngineName("yuexiaohua");
        // isAutoPlay is handed straight to the library as its auto check setting.
        SynthesizeConfig.getInstance().setAutoCheck(isAutoPlay);
        SynthesizeConfig.getInstance().setUserId(KaihuPrefs.getUserId(ctx));

        SynthesizeChannel.setListener(ttsListener);
        // Stored before startSpeaking, so the first events of this text already reach cb.
        callback = cb;

        SynthesizeChannel.startSpeaking(ctx, ttsParams, text);
    }

    /**
     * Pauses instead of stopping, and leaves the listener and callback in place.
     */
    public void stop() {
        if (SynthesizeChannel.isSpeaking()) {
            SynthesizeChannel.pauseSpeaking();
        }
    }

    /**
     * The listener is removed only when something is speaking; otherwise it stays registered.
     */
    public void stopAndDetach() {
        if (SynthesizeChannel.isSpeaking()) {
            SynthesizeChannel.stopSpeaking();
            SynthesizeChannel.setListener(null);
        }
    }
}
