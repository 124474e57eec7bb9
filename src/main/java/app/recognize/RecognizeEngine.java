/*
 * Singleton that forwards start, stop, cancel and listener registration to a single
 * SpeechRecognizer2. The Context from the first getInstance call builds that core.
 */
package app.recognize;

import app.recognize.record.SpeechRecognizer2;

import android.content.Context;

/**
 * 语音识别引擎
 */
public class RecognizeEngine {

    private static RecognizeEngine instance;

    private SpeechRecognizer2 core;

    private RecognizeEngine(Context context) {
        core = new SpeechRecognizer2(context);
    }

    /**
     * A null context throws even when the instance already exists; a non-null context passed later
     * is not used.
     */
    public static synchronized RecognizeEngine getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context 参数不可以为空");
        }
        if (instance == null) {
            instance = new RecognizeEngine(context);
        }
        return instance;
    }

    /**
     * 获取音量大小
     *
     * @return 音量
     */
    public double getVolume() {
        return core != null ? core.getVolume() : 0;
    }

    /**
     * 开始识别
     */
    public void start() {
        core.start();
    }

    /**
     * 结束识别
     */
    public void stop() {
        core.stop();
    }

    public void cancel() {
        core.cancel();
    }

    public void setListener(RecognizeListener listener) {
        core.setResultListener(listener);
    }

}
