/*
 * Reports whether microphone capture started; SpeechRecognizer2 implements it.
 */
package app.recognize.record;

/**
 * 录音事件监听器
 */
public interface RecordListener {
    void onStarted();

    void onError(int code, String error);
}
