/*
 * Wraps one process-wide SpeechRecognizer2, picked in the constructor. In plugin mode it uses the
 * plugin recognizer unless that recognizer reports itself unavailable; otherwise it uses the local
 * implementation. After release clears the recognizer, the instance methods do nothing.
 * partialOffset and partialPending are package fields that RecognizerCallbackAdapter reads and
 * writes to trim final results, and setPartialPending arms that trim.
 */
package com.evtanix.plat.kaihu.manager;

import android.content.Context;

import com.evtanix.plat.kaihu.base.PluginUtils;
import com.evtanix.plat.kaihu.callback.speech.PluginSpeechRecognizer;
import com.evtanix.plat.kaihu.callback.speech.SpeechRecognizer2;
import com.evtanix.plat.kaihu.callback.speech.SpeechRecognizerImpl;
import com.evtanix.plat.kaihu.model.RecognizedSpeechParams;

import java.io.File;

public class SpeechInput {
    private static volatile SpeechInput instance;
    private SpeechRecognizer2 recognizer;
    /**
     * Start index in the final result where trimming begins; it is reset to 0 only after a trim.
     */
    int partialOffset = 0;
    /**
     * When true, the next partial result sets partialOffset and clears this flag.
     */
    boolean partialPending;

    private SpeechInput(Context context) {
        if (PluginUtils.isPluginMode()) {
            recognizer = new PluginSpeechRecognizer();
            if (( (PluginSpeechRecognizer) recognizer).isUnavailable()) {
                recognizer = new SpeechRecognizerImpl(context);
            }
        }
        else {
            recognizer = new SpeechRecognizerImpl(context);
        }

    }

    public void startListening() {
        if (this.recognizer != null) {
            // New default params are passed on every start.
            this.recognizer.setParams(new RecognizedSpeechParams());
            this.recognizer.startRecord();
        }
    }

    public void stopListening() {
        if (this.recognizer != null) {
            this.recognizer.stopRecord();
        }
    }

    /**
     * Double-checked locking on a volatile field, so only one instance is built. The recognizer
     * receives the application context, not the caller's own context.
     */
    public static SpeechInput getInstance(Context context) {
        if (instance == null) {
            synchronized (SpeechInput.class) {
                if (instance == null) {
                    instance = new SpeechInput(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    public void cancelListening() {
        if (this.recognizer != null) {
            this.recognizer.cancelRecord();
        }
    }

    /**
     * Clears the static instance, so the next getInstance builds a new object with a new
     * recognizer; on this object the methods then do nothing.
     */
    public void release(Context context) {
        if (this.recognizer != null) {
            this.recognizer.releaseReceiver(context);
            this.recognizer = null;
        }
        instance = null;
    }

    /**
     * Returns the last entry that listFiles gives among the .wav files. listFiles makes no
     * ordering promise, so this need not be the newest file. Returns an empty string when there is
     * no recognizer, the directory cannot be listed, or it holds no wav file.
     */
    public String getLastRecordingPath(Context context) {
        String dirPath = "";
        if (this.recognizer != null) {
            dirPath = this.recognizer.getRecordingFilePath(context);
            File dir = new File(dirPath);
            File wavFiles[] = dir.listFiles(new WavFileFilter(this));
            if (wavFiles != null && wavFiles.length > 0) {
                return wavFiles[(wavFiles.length - 1)].getAbsolutePath();
            }
        }
        return "";
    }

    public double getDecibel() {
        return (this.recognizer != null ? this.recognizer.getDecibel() : 0.0D);
    }

    public void setPartialPending(boolean pending) {
        this.partialPending = pending;
    }

    /**
     * A null listener leaves any earlier callback in place. Each call wraps the listener in a new
     * adapter tied to this instance.
     */
    public SpeechInput setRecognizeListener(SpeechInput.RecognizeListener listener) {
        if ((this.recognizer != null) && (listener != null)) {
            this.recognizer.setResultCallback(new RecognizerCallbackAdapter(this, listener));
        }
        return this;
    }

    public static abstract interface RecognizeListener {
        public abstract void onResult(String result);

        public abstract void onError(String desc);

        public abstract void onPartialResult(String result);
    }
}
