/*
 * Fires when no final result arrives in time after recording stops. It posts type 16, which the
 * handler reports as error -2106, and tears down the session.
 */
package app.recognize.record;

import java.util.TimerTask;

import app.recognize.util.Logger2;

class RecognizeTimeoutTask extends TimerTask {
    final SpeechRecognizer2 owner;

    RecognizeTimeoutTask(SpeechRecognizer2 speechRecognizer2) {
        owner = speechRecognizer2;
    }

    @Override
    public void run() {
        Logger2.debug("网络请求超时");
        owner.postMessage(16, "网络请求超时");
        owner.cancel();
        owner.stopRecognizeTimeout();
    }
}
