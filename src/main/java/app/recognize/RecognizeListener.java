package app.recognize;

/**
 * 语音识别监听
 */
public interface RecognizeListener {

    /**
     * 开始说话
     */
    void onStartOfSpeech();

    /**
     * 结束说话
     *
     * @param result 结束结果
     */
    void onEndOfSpeech(int result);

    /**
     * 识别中间结果
     *
     * @param message 当前结果
     */
    void onCurrentResult(String message);

    /**
     * 识别最终结果
     *
     * @param message 最终结果
     */
    void onResult(String message);

    /**
     * 识别失败
     *
     * @param code    错误码
     * @param message 错误描述
     */
    void onError(int code, String message);
}
