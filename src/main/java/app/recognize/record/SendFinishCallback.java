/*
 * Runs when the sender has sent the last chunk after recording stopped: it signals the end of the
 * audio and then removes the file if config allows.
 */
package app.recognize.record;

import app.recognize.session.SessionClient;

class SendFinishCallback implements AudioFileSender.SendCallback {
    final SpeechRecognizer2 owner;

    SendFinishCallback(SpeechRecognizer2 speechRecognizer2) {
        owner = speechRecognizer2;
    }

    @Override
    public void onSendFinished() {
        //语音发送完成
        SessionClient.sendAudioEnd();
        owner.recorder.deleteFile();
    }
}
