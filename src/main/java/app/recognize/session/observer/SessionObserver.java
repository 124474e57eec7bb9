/*
 * Callback that receives a session's type and its new state.
 */
package app.recognize.session.observer;

public interface SessionObserver {
    void onSessionChanged(int type, int state);
}
