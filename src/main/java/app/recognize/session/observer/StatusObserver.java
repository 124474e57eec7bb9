package app.recognize.session.observer;

import app.recognize.util.Logger2;

/**
 * Logs each session change the manager announces.
 */
public class StatusObserver implements SessionObserver {
    @Override
    public void onSessionChanged(int type, int state) {
        Logger2.debug("session " + type + " state " + state);
    }
}
