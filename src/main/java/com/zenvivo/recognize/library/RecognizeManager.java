/*
 * Exposes recognition and hot-word setting through one process-wide instance that owns one
 * SpeechRecognizer2 and one HotWordManager, and every call forwards to them. The listener can be
 * set on its own or together with start. Start without a listener uses whichever listener was set
 * last.
 */
package com.zenvivo.recognize.library;

import android.content.Context;

import com.zenvivo.recognize.library.recognizer.HotWordManager;
import com.zenvivo.recognize.library.recognizer.SpeechRecognizer2;

import java.util.List;

/**
 * 语音识别管理类
 */
public class RecognizeManager {

    /**
     * 语音识别 {@link SpeechRecognizer2#setListener(RecognizeListener)} 及{@link RecognizeListener}
     */
    private SpeechRecognizer2 engine;

    /**
     * 语音关键词设置 {@link HotWordManager#setHotWords(List)}
     */
    private HotWordManager hotWords;

    private static RecognizeManager instance;

    private RecognizeManager(Context context) {
        engine = new SpeechRecognizer2(context);
        hotWords = new HotWordManager();
    }

    /**
     * 获取识别实例
     *
     * @param context 上下文 {@link Context}
     * @return 获取识别实例
     * {@link RecognizeManager}
     */
    public synchronized static RecognizeManager getInstance(Context context) {
        // The context is checked on every call, but only the first call's context builds the
        // engine; later contexts are ignored.
        if (context == null) {
            throw new IllegalArgumentException("Context 参数不可以为空");
        }
        if (instance == null) {
            instance = new RecognizeManager(context);
        }
        return instance;
    }


    /**
     * 开始识别
     *
     * @param listener 识别及错误回调
     */
    public void startRecognize(RecognizeListener listener) {
        // The listener is set before start so that the callbacks from this run reach it.
        engine.setListener(listener);
        engine.start();
    }

    /**
     * 设置识别及错误回调
     */
    public void setRecognizeListener(RecognizeListener listener) {
        engine.setListener(listener);
    }

    /**
     * 开始识别
     */
    public void startRecognize() {
        // Relies on a listener set earlier by setRecognizeListener or by the other start overload.
        engine.start();
    }

    /**
     * 停止录音，结束识别
     */
    public void stopRecognize() {
        engine.stop();
    }

    /**
     * 取消录音
     */
    public void cancelRecognize() {
        engine.cancel();
    }

    /**
     * 添加热词
     *
     * @param hotWords 热词列表
     */
    public void setHotWords(List<String> hotWords) {
        this.hotWords.setHotWords(hotWords);
    }
}
