package com.zenvivo.recognize.library.recognizer;

/**
 * The recorder's report: audio capture started, or failed with a code.
 */
public interface RecognizerCallback {
    void onAudioStart();

    void onAudioError(int error, String errorInfo);
}
