package app.recognize.session.observer;

import session.Session;

/**
 * States: 1 connecting, 2 opening socket, 3 connected, 4 closed, 5 connect timeout, 6 connect failed.
 */
public interface SessionStateListener {
    void onSessionState(Session session, int state);
}
