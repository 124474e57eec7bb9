/*
 * Receives the token state from the speech client. Once the token is obtained it starts streaming
 * the recorded audio, unless the session was cancelled in the meantime.
 */
package app.recognize.record;

import callback.StateListener;
import app.recognize.util.Logger2;

class AuthCallback implements StateListener {
    final SpeechRecognizer2 owner;

    AuthCallback(SpeechRecognizer2 speechRecognizer2) {
        owner = speechRecognizer2;
    }

    @Override
    public void onStateChanged(int state) {
        Logger2.warn("获得解码令牌");
        // The static flag is set by cancel and cleared by start, so a token arriving after
        // cancellation does not start a sender.
        if (SpeechRecognizer2.cancelled) {
            return;
        }
        Logger2.debug("sIsCanceled  " + SpeechRecognizer2.cancelled);
        owner.startSending();
    }

    @Override
    public void onError(int error) {
        // A rejected permission ends the session first and then reports a type 4 error. Code 2
        // only means the request is queued, so the code keeps waiting for onStateChanged.
        if (error == -2101) {
            Logger2.debug("权限验证未通过");
            owner.cancel();
            owner.postError(4, error, "权限验证未通过");
        } else if (error == 2) {
            Logger2.debug("获取解码令牌排队中");
        }
    }
}
