/*
 * Callback interface for synthesis and playback events: start, resume, pause, stop and finish,
 * errors with a type and message, each received audio chunk, playback progress within the text,
 * and each sentence.
 */
package com.zenvivo.customSynthesize.library;

import com.zenvivo.customSynthesize.library.model.AudioChunk;

public interface SynthesizeListener {
    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onFinish();

    void onError(int errorType, String errorMsg);

    void onAudioChunk(AudioChunk audio);

    void onPlayProgress(float progress, int readBeginIndex, int singleWordIndex, String text);

    void onSentence(String text);
}
