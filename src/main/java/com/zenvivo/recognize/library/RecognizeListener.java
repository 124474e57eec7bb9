package com.zenvivo.recognize.library;

import com.zenvivo.recognize.library.h.RecognizeResult;

/**
 * 语音识别结果接口
 */
public interface RecognizeListener {

    /**
     * 开始语音识别
     */
    void onStartOfSpeech();

    /**
     * 结束语音识别
     *
     * @param errorCode 错误码
     */
    void onEndOfSpeech(int errorCode);

    /**
     * 识别结果
     *
     * @param result 处理后结果
     *               {@link com.zenvivo.recognize.library.h.RecognizeResult}
     */
    void onFinalResult(RecognizeResult result);

    /**
     * 识别结果(不处理)
     *
     * @param result 原始结果
     */
    void onCurrentResult(String result);

    /**
     * 错误信息
     *
     * @param errorCode 错误码
     * @param error     错误原因
     */
    void onError(int errorCode, String error);
}
