/*
 * Keeps at most one Session per type in a SparseArray and acts as both its data and state
 * listener. startSession notifies observers, stops any existing session of that type, creates the
 * new one and starts its connect. Incoming frames go straight to the DataSink. A connected state
 * (3) triggers the type's ConnectionListener.onConnected, while a timeout (5) or failure (6) stops
 * the session first and then calls onDisconnected.
 */
package session;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import app.recognize.session.data.DataListener;
import app.recognize.session.data.DataSink;
import app.recognize.session.observer.ConnectionListener;
import app.recognize.session.observer.SessionObserver;
import app.recognize.session.observer.SessionStateListener;

public class SessionManager implements DataListener, SessionStateListener {
    private SparseArray<Session> sessions;
    private List<SessionObserver> listeners;
    private DataSink dataSink;
    private SparseArray<ConnectionListener> handlers;

    /**
     * Synchronized so two starts cannot interleave the stop-and-replace steps in createSession.
     */
    public synchronized void startSession(final int type) {
        notifyListeners(type, 6);
        createSession(type);
    }

    private void createSession(final int type) {
        final Session session = getSession(type);
        // The previous session of the same type is closed before its slot is overwritten by put.
        stopSession(session);
        Session s = null;
        // Only type 0 builds a session; any other type creates nothing and no connect starts.
        switch (type) {
            // type 0 is the speech session
            case 0: {
                s = new SpeechSession(type);
                break;
            }
        }

        if (s == null) return;
        sessions.put(type, s);
        // Listeners are set before connect, so the first state change already reaches this
        // manager.
        s.setDataListener(this);
        s.setStateListener(this);
        s.connect();
    }

    public Session getSession(final int type) {
        return sessions.get(type);
    }

    public void closeSession(final int type) {
        final Session session = getSession(type);
        stopSession(session);
    }

    private void removeSession(final Session session) {
        int i = sessions.indexOfValue(session);
        sessions.remove(i);
    }

    /**
     * Runs on whichever thread reported the state: the timer thread for 5, the connect thread for
     * 6, the send thread for 3.
     */
    private void handleSessionState(final Session session, final int state) {
        final int type = session.getSessionType();
        switch (state) {
            // connected
            case 3: {
                final SparseArray<ConnectionListener> arrayHandler = handlers;
                if (arrayHandler == null) break;
                final ConnectionListener listener = arrayHandler.get(type);
                if (listener == null) break;
                listener.onConnected();
                break;
            }
            // connect timeout / failure
            case 5:
            case 6: {
                // The session is stopped before the listener runs, so onDisconnected sees it
                // already closed.
                stopSession(session);
                final SparseArray<ConnectionListener> arrayHandler = handlers;
                if (arrayHandler == null) break;
                final ConnectionListener listener = arrayHandler.get(type);
                if (listener == null) break;
                listener.onDisconnected();
                break;
            }
            default:
                break;
        }
    }

    public void sendData(final byte[] header, final byte[] body, final int type) {
        final Session session = getSession(type);
        if (session == null) return;
        session.send(header, body);
    }

    private void stopSession(final Session session) {
        // 4 means the session is already closed
        if (session == null || session.getState() == 4) return;
        session.close();
        removeSession(session);
    }

    public void setDataSink(DataSink ds) {
        this.dataSink = ds;
    }

    public void setHandler(int type, ConnectionListener handler) {
        handlers.put(type, handler);
    }

    public void addListener(SessionObserver listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // A listener already present is not added again.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onData(final byte[] header, final byte[] data, int off, int len, final int sessionType) {
        if (dataSink != null) {
            dataSink.onData(header, data, off, len, sessionType);
        }
    }

    @Override
    public void onSessionState(final Session session, final int state) {
        handleSessionState(session, state);
    }

    private void notifyListeners(final int type, final int session) {
        if (listeners == null) return;
        // Observers are called while holding the list's lock.
        synchronized (listeners) {
            for (final SessionObserver listener : listeners) {
                listener.onSessionChanged(type, session);
            }
        }
    }

    public SessionManager() {
        sessions = new SparseArray<>();
        handlers = new SparseArray<>();
    }

}
