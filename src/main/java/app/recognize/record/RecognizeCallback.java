/*
 * Turns session text events into handler messages. A final result posts type 0, stops the
 * recognize timeout, closes the session and marks recognition inactive. A partial result posts
 * type 1. An error cancels everything and posts type 8.
 */
package app.recognize.record;

import callback.TextListener;
import app.recognize.client.state.RecognizeState;
import app.recognize.session.SessionClient;
import app.recognize.util.Logger2;

class RecognizeCallback implements TextListener {
    final SpeechRecognizer2 owner;

    RecognizeCallback(SpeechRecognizer2 speechRecognizer2) {
        owner = speechRecognizer2;
    }

    @Override
    public void onText(String text) {
        Logger2.warn("识别结果：" + text);
        owner.postMessage(0, text);
        // Stopped here so RecognizeTimeoutTask does not report a timeout after a result has
        // already arrived.
        owner.stopRecognizeTimeout();
        //关闭会话
        SessionClient.closeSession(0);
        RecognizeState.setActive(false);
    }

    @Override
    public void onCurrentText(String text) {
        Logger2.warn("当前识别结果：" + text);
        owner.postMessage(1, text);
    }

    @Override
    public void onError(int code, String message) {
        Logger2.debug("onError " + code + "   " + message);
        owner.cancel();
        owner.postError(8, code, message);
    }
}
