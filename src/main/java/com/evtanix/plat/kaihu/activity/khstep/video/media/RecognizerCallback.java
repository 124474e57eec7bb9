/*
 * Turns speech recognizer callbacks for a VideoRecorder into calls on its listener. It shares the
 * recorder's skipFirst and resultOffset fields, so only text after a marked offset is forwarded. A
 * final result stops the forwarding and starts the upload.
 */
package com.evtanix.plat.kaihu.activity.khstep.video.media;

import android.text.TextUtils;

import com.evtanix.plat.kaihu.manager.SpeechInput;

class RecognizerCallback
    implements SpeechInput.RecognizeListener
{
    final VideoRecorder recorder;

    RecognizerCallback(VideoRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onPartialResult(String str) {
        if (!TextUtils.isEmpty(str)) {
            if (recorder.listener != null) {
                // The first partial result only marks where new text starts
                if (recorder.skipFirst) {
                    // Example: a first partial of "abc" sets the offset to 2, so a later "abcdef"
                    // is sent as "cdef".
                    recorder.resultOffset = str.length() - 1;
                    recorder.skipFirst = false;
                }
                else if (recorder.resultOffset != -1 &&
                         recorder.resultOffset >= 0 &&
                         recorder.resultOffset < str.length()) {
                    String partialResult = str.substring(recorder.resultOffset, str.length());
                    recorder.listener.onText(partialResult);
                }
            }
        }
    }

    @Override
    public void onResult(String str) {
        // With the offset at -1, later partials are dropped until skipFirst is set again and marks
        // a new offset.
        recorder.resultOffset = -1;
        recorder.upload();
    }

    @Override
    public void onError(String str) {
        recorder.listener.onError(new Exception(str));
    }
}
