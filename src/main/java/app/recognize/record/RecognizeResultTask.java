/*
 * Timer task that asks the session for the current partial result; replies come back through
 * RecognizeCallback.onCurrentText.
 */
package app.recognize.record;

import java.util.TimerTask;

import app.recognize.session.SessionClient;
import app.recognize.util.Logger2;

class RecognizeResultTask extends TimerTask {
    final SpeechRecognizer2 owner;

    RecognizeResultTask(SpeechRecognizer2 speechRecognizer2) {
        owner = speechRecognizer2;
    }

    @Override
    public void run() {
        Logger2.debug("startInstanceRequest 请求当前识别结果");
        SessionClient.requestCurrentResult();
    }
}
