/*
 * Wraps one SpeechEngine in a singleton and turns its callbacks into VoiceCallback calls. The
 * constructor uses SdkSpeechEngine when AppContextUtil.isEnabled() is false. Otherwise it uses
 * BullSpeechEngine and falls back to SdkSpeechEngine if that engine reports it is unavailable.
 * setCallback has to be called before recording for results to reach the caller; each final result
 * is trimmed by resultOffset and then recording is cancelled. release frees the engine and clears
 * the singleton, so the next getInstance builds a new engine.
 */
package com.evtanix.plat.kaihu.support;

import android.content.Context;

import com.evtanix.plat.kaihu.base.AppContextUtil;
import com.evtanix.plat.kaihu.input.speech.BullSpeechEngine;
import com.evtanix.plat.kaihu.input.speech.SdkSpeechEngine;
import com.evtanix.plat.kaihu.input.speech.SpeechEngine;
import com.evtanix.plat.kaihu.model.SpeechConfig;

import java.io.File;
import java.io.FilenameFilter;

public class VoiceRecognizerMgr
{
    private static VoiceRecognizerMgr instance;
    private SpeechEngine recognizer;
    /**
     * Number of leading characters cut from the next final result; set from a partial result when
     * a reset is pending.
     */
    private int resultOffset = 0;
    /**
     * When true, the next partial result sets resultOffset and then clears this flag.
     */
    private boolean resetOffsetPending;

    private VoiceRecognizerMgr(Context context)
    {
                if (!AppContextUtil.isEnabled()) {
                    recognizer = new SdkSpeechEngine(context);
                } else {
                    BullSpeechEngine bullEngine = new BullSpeechEngine(context);
                    recognizer = bullEngine;
                    if (bullEngine.isUnavailable()) {
                        recognizer = new SdkSpeechEngine(context);
                    }
                }
    }
    
    public static VoiceRecognizerMgr getInstance(Context context)
    {
        if (instance == null) {
            synchronized (VoiceRecognizerMgr.class) {
                if (instance == null) {
                    instance = new VoiceRecognizerMgr(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
    
    public interface VoiceCallback
    {
        void onPartialResult(String text);
        void onResult(String text);
        void onError(String errorMsg);
    }
    
    public VoiceRecognizerMgr setCallback(final VoiceCallback callback)
    {
        if (recognizer != null && callback != null) {
            recognizer.setListener(new SpeechEngine.RecognitionCallback() {

                @Override
                public void onStartOfSpeech() {

                }

                @Override
                public void onEndOfSpeech(int length) {

                }

                @Override
                public void onCurrentResult(String text) {
                    callback.onPartialResult(text);

                    // 下标偏移
                    if (resetOffsetPending) {
                        // For example, a partial result "abcd" gives an offset of 3, so a final
                        // "abcdef" is delivered as "def".
                        resultOffset = text.length() - 1;
                        resetOffsetPending = false;
                    }
                }

                @Override
                public void onResult(String text) {
                    // An offset of 0, or one not shorter than the text, passes the text through
                    // unchanged and keeps the offset for the next result.
                    if (text != null && resultOffset > 0 && resultOffset < text.length()) {
                        text = text.substring(resultOffset, text.length());
                        resultOffset = 0;
                    }
                    callback.onResult(text);
                    // Every final result ends the session through stopRecording, which calls the
                    // engine's cancelRecord.
                    stopRecording();
                }

                @Override
                public void onError(int idx, String msg) {
                    callback.onError(msg);
                }
            });
        }
        return this;
    }
    
    public String getRecordedFilePath(Context context)
    {
        if (recognizer != null) {
            String recordPath = recognizer.getRecordingFilePath(context);
            // The engine's recording directory; listFiles returns null if it is not a readable
            // directory, which leads to the empty-string return.
            File file = new File(recordPath);
            File[] fileList = file.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".wav");
                }
            });
            if (fileList != null && fileList.length > 0) {
                // Takes the last .wav in the order listFiles returned them, which depends on the
                // file system.
                return fileList[fileList.length - 1].getAbsolutePath();
            }
        }
        return "";
    }
    
    public void stopRecording()
    {
        if (recognizer != null) {
            // stopRecording delegates to the engine's cancelRecord, while cancelRecording
            // delegates to stopRecord.
            recognizer.cancelRecord();
        }
    }

    public void setResetOffsetPending(boolean resetOffset)
    {
        this.resetOffsetPending = resetOffset;
    }

    public double getVolume()
    {
        // Returns 0 after release, when no engine remains.
        return recognizer == null ? 0 : recognizer.getDecibel();
    }

    public void startRecording()
    {
        if (recognizer != null) {
            // Each start applies a new default SpeechConfig before recording.
            SpeechConfig config = new SpeechConfig();
            recognizer.applyParams(config);
            recognizer.startRecord();
        }
    }

    public void release(Context context) 
    {
        if (recognizer != null) {
            recognizer.release(context);
            recognizer = null;
        }
        // Cleared even if the engine was already released, so getInstance always builds a new
        // manager afterwards.
        instance = null;
    }

    public void cancelRecording()
    {
        if(recognizer != null) {
            recognizer.stopRecord();
        }
    }
}
