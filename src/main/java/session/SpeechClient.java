/*
 * Process-wide entry point that owns one SessionManager wired to a DataSink and a StatusObserver,
 * and forwards session commands to it. Callers reach it through getInstance and pass session
 * types, with type 0 used for speech.
 */
package session;

import callback.StateListener;
import callback.TextListener;
import app.recognize.record.SpeechRecognizer2;
import app.recognize.session.data.DataSink;
import app.recognize.session.observer.ConnectionListener;
import app.recognize.session.observer.StatusObserver;
import app.recognize.util.Logger2;

public class SpeechClient {
    private SessionManager manager;

    private DataSink dataSink;
    private volatile static SpeechClient instance;

    public static SpeechClient getInstance() {
        // Double-checked locking; the volatile field makes the constructed instance visible to
        // other threads before they skip the lock.
        if (instance == null) {
            synchronized (SpeechClient.class) {
                if (instance == null) {
                    instance = new SpeechClient();
                }
            }
        }
        return instance;
    }

    public void handleCommand(final String command) {
        // A session starts only for this exact command and only while SpeechRecognizer2.cancelled
        // is false.
        if ("connect_recognize_flag".equals(command) && !SpeechRecognizer2.cancelled) {
            Logger2.info("onStartCommand recognize");
            manager.startSession(0);
        }
    }


    public void sendData(final byte[] header, final byte[] data, final int type) {
        manager.sendData(header, data, type);
    }

    public void startSession(final int type) {
        manager.startSession(type);
    }

    public void closeSession(final int type) {
        manager.closeSession(type);
    }

    public void setHandler(ConnectionListener handler) {
        // The handler is always registered for type 0.
        manager.setHandler(0, handler);
    }


    public void setStateListener(StateListener l) {
        // State and text listeners are held by the DataSink, which receives every frame from the
        // manager.
        dataSink.setStateListener(l);
    }

    public void setTextListener(TextListener l) {
        dataSink.setTextListener(l);
    }

    private SpeechClient() {
        if (manager == null) {
            manager = new SessionManager();
        }
        dataSink = new DataSink();

        manager.setDataSink(dataSink);
        StatusObserver observer = new StatusObserver();
        manager.addListener(observer);
    }

}
