/*
 * Ends recording when the VAD reports silence and posts an end-of-speech message whose code is the
 * VAD result, 21 or 22.
 */
package app.recognize.record;

class EndOfSpeechListener implements VoiceActivityDetector.VadEventListener {
    final SpeechRecognizer2 owner;

    EndOfSpeechListener(SpeechRecognizer2 speechRecognizer2) {
        owner = speechRecognizer2;
    }

    @Override
    public void onSilence(int sub) {
        owner.stopRecording();
        owner.postError(2, sub, "结束录音");
    }

    @Override
    public void onSpeech() {
    }
}
