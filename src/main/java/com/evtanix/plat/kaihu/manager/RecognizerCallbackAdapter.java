/*
 * Passes recognizer errors and partial results on to a RecognizeListener. It trims the final
 * result using offset state kept on the owning SpeechInput.
 */
package com.evtanix.plat.kaihu.manager;

import com.evtanix.plat.kaihu.callback.speech.SpeechRecognizer2;

class RecognizerCallbackAdapter implements SpeechRecognizer2.ResultCallback {
    final SpeechInput owner;

    final SpeechInput.RecognizeListener listener;

    RecognizerCallbackAdapter(SpeechInput owner, SpeechInput.RecognizeListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onError(int errorCode, String desc) {
        this.listener.onError(desc);
    }

    @Override
    public void onStartOfSpeech() {
    }

    @Override
    public void onEndOfSpeech(int length) {
    }

    /**
     * If the owner's partialPending flag is set, this partial result stores its length minus one
     * as the offset and clears the flag. For example, abc sets the offset to 2.
     */
    @Override
    public void onCurrentResult(String result) {
        this.listener.onPartialResult(result);
        if (this.owner.partialPending) {
            this.owner.partialOffset = result.length() - 1;
            this.owner.partialPending = false;
        }
    }

    @Override
    public void onResult(String res) {
        // The prefix is cut only when the offset lies strictly inside the final text, and the
        // offset is reset only then; offset 2 on abcde delivers cde. Listening is cancelled after
        // each final result.
        if ((res != null) && (this.owner.partialOffset > 0) && (this.owner.partialOffset < res.length())) {
            res = res.substring(this.owner.partialOffset, res.length());
            this.owner.partialOffset = 0;
        }
        this.listener.onResult(res);
        this.owner.cancelListening();
    }
}
