/*
 * Ends recording when the configured speech time runs out and posts end of speech with code 23.
 */
package app.recognize.record;

import java.util.TimerTask;

import app.recognize.util.Logger2;

class SpeechTimeoutTask extends TimerTask {
    final SpeechRecognizer2 owner;

    SpeechTimeoutTask(SpeechRecognizer2 speechRecognizer2) {
        owner = speechRecognizer2;
    }

    @Override
    public void run() {
        Logger2.debug("录音超时");
        owner.stopRecording();
        owner.postError(2, 23, "结束录音");
    }
}
