/*
 * Cancels an active recording when the network drops and reports error -2001. It is registered
 * only between startRecording and stopRecording or cancel.
 */
package app.recognize.record;

import app.recognize.util.Logger2;

import com.zenvivo.recognize.library.kh.network.NetworkStateListener;

class NetworkCallback implements NetworkStateListener {
    final SpeechRecognizer2 owner;

    NetworkCallback(SpeechRecognizer2 speechRecognizer2) {
        owner = speechRecognizer2;
    }

    @Override
    public void onNetworkAvailable() {
    }

    @Override
    public void onNetworkUnavailable() {
        // Outside recording this event is ignored, so a network loss while waiting for the final
        // text does not cancel.
        if (owner.recording) {
            Logger2.debug("网络连接不可用");
            owner.cancel();
            owner.postError(8, -2001, "网络连接不可用");
        }
    }
}
