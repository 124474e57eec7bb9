/*
 * Holds one process-wide wrapper around the speech recognition library. init fetches the
 * recogniser and sets the hot word, timeouts and user id. setCallback attaches a listener that
 * forwards final results, partial text and errors, and startRecord and stopRecord then run
 * recognition. Before init, start and stop do nothing and setCallback reports a null result at
 * once.
 */
package com.evtanix.plat.kaihu.activity.khstep.video.media;

import android.content.Context;

import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.zenvivo.recognize.library.AsrConfig;
import com.zenvivo.recognize.library.RecognizeListener;
import com.zenvivo.recognize.library.RecognizeManager;
import com.zenvivo.recognize.library.h.RecognizeResult;

import java.util.ArrayList;
import java.util.List;

public class SpeechRecognizeManager {
    public static final String TAG = "d";

    private static SpeechRecognizeManager instance;
    private RecognizeManager recognizer;

    private SpeechRecognizeManager() {
    }

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static SpeechRecognizeManager getInstance() {
        if (null == instance) {
            synchronized (SpeechRecognizeManager.class) {
                if (null == instance) {
                    instance = new SpeechRecognizeManager();
                }
            }
        }

        return instance;
    }

    public interface RecognizeCallback {
        public void onResult(RecognizeResult result);

        public void onPartialResult(String partialResult);

        public void onError(int errCode, String message);
    }

    /**
     * Calling this again fetches the recogniser anew and sets the hot word list and every config
     * value once more.
     */
    public void init(Context context) {
        recognizer = RecognizeManager.getInstance(context);

        List<String> hotWords = new ArrayList<>();
        hotWords.add("自愿");
        recognizer.setHotWords(hotWords);

        AsrConfig config = AsrConfig.getInstance();
        config.setParam("key_speech_timeout", 30);
        config.setResultEnabled(false);
        config.setReprocess(false);
        config.setSex(false);
        config.setVadEnabled(false);
        config.setTimeout(250);
        // Recognition is tied to the user id stored in KaihuPrefs.
        config.setUserNumber(KaihuPrefs.getUserId(context));
        config.setEmoMul(0);
    }

    public void setCallback(final RecognizeCallback callback) {
        if (null != recognizer) {
            RecognizeListener listener = new RecognizeListener() {
                @Override
                public void onFinalResult(RecognizeResult recognizeResult) {
                    KaiHuLogger.debug(TAG, "onResult: " + recognizeResult.toString());
                    if (null != callback) {
                        callback.onResult(recognizeResult);
                    }
                }

                @Override
                public void onCurrentResult(String s) {
                    KaiHuLogger.debug(TAG, "onCurrentResult: " + s);
                    if (null != callback) {
                        callback.onPartialResult(s);
                    }
                }

                // Start and end of speech are only logged and never passed to the callback.
                @Override
                public void onEndOfSpeech(int i) {
                    KaiHuLogger.debug(TAG, "onEndOfSpeech i: " + i);
                }

                @Override
                public void onError(int i, String s) {
                    KaiHuLogger.debug(TAG, "onError i: " + i + " msg " + s);
                    if (null != callback) {
                        callback.onError(i, s);
                    }
                }

                @Override
                public void onStartOfSpeech() {
                    KaiHuLogger.debug(TAG, "onStartOfSpeech path: ");
                }
            };

            recognizer.setRecognizeListener(listener);
        } else {
            if (null != callback) {
                // Without init, the callback gets a null result at once, so implementations must
                // handle null.
                callback.onResult((RecognizeResult) null);
            }
        }
    }

    public void startRecord() {
        KaiHuLogger.debug(TAG, "SpeechRecognizeMgr startRecord");

        // No-op before init; stopRecord behaves the same way.
        if(null!= recognizer) {
            recognizer.startRecognize();
        }
    }

    public void stopRecord() {
        KaiHuLogger.debug(TAG, "SpeechRecognizeMgr stopRecord");

        if(null != recognizer) {
            recognizer.stopRecognize();
        }
    }
}
