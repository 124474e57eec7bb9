/*
 * Passes speech recognition outcomes to the activity: final results go to voice matching, partial
 * results are ignored, and errors abort the attempt.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.manager.KaihuManager;
import com.evtanix.plat.kaihu.manager.SpeechInput;

class RecognizeResultListener implements SpeechInput.RecognizeListener {
    final BaseVideoRecordActi activity;

    RecognizeResultListener(BaseVideoRecordActi acti) {
        activity = acti;
    }

    @Override
    public void onError(String code) {
        // On error, the voice check is removed, recording is cleaned up and a recognition-failure
        // dialog is shown.
        KaihuManager.getInstance().removeVoiceCheck(activity.that);
        activity.cleanupRecording();
        activity.showErrorDialog(R.string.recognize_fail);
    }

    @Override
    public void onResult(String result) {
        activity.matchVoice(result);
    }

    @Override
    public void onPartialResult(String result) {

    }
}
