/*
 * Reacts to the session connection by requesting a token for the configured language; the answer
 * arrives at AuthCallback.
 */
package app.recognize.record;

import app.recognize.session.observer.ConnectionListener;
import app.recognize.session.SessionClient;

class ConnectionCallback implements ConnectionListener {
    final SpeechRecognizer2 owner;

    ConnectionCallback(SpeechRecognizer2 speechRecognizer2) {
        owner = speechRecognizer2;
    }

    @Override
    public void onConnected() {
        SessionClient.requestToken(owner.config.getLanguageCode());
    }

    @Override
    public void onDisconnected() {
    }
}
