package app.recognize.session.observer;

/**
 * Told when the speech session's socket is connected, or lost by timeout or failure.
 */
public interface ConnectionListener {
    void onConnected();

    void onDisconnected();
}
