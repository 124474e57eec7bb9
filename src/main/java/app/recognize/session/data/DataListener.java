package app.recognize.session.data;

/**
 * Receives each packet read from a session: its 8-byte header and len bytes of body from off.
 */
public interface DataListener {
    void onData(byte[] header, byte[] data, int off, int len, int sessionType);
}
