/*
 * Opens the session's socket on its own thread under a 5-second timeout, then starts the session's
 * send and receive threads on the new streams.
 */
package session;

import java.net.Socket;

class ConnectThread extends Thread {
    final Session session;

    ConnectThread(final Session session, String name) {
        super(name);
        this.session = session;
    }

    @Override
    public void run() {
        // only connect from the closed state (4)
        if (session.state != 4) return;
        try {
            // States 1 and 2 are set directly, not through setState, so listeners never hear them.
            session.state = 1;
            session.scheduleTimeout();
            session.state = 2;
            session.socket = new Socket(session.host, session.port);
            if (session.closed) {
                session.closeSocket();
                return;
            }
            session.socket.setSendBufferSize(10240);
            session.socket.setReceiveBufferSize(10240);
            session.input = session.socket.getInputStream();
            session.output = session.socket.getOutputStream();
            // Cancelled here and again in finally, so the timeout cannot fire after either success
            // or failure.
            session.cancelTimeout();
            session.startSending();
            session.startReceiving();
        } catch (Exception e) {
            e.printStackTrace();
            // report failure unless the timeout already fired
            if (session.timeoutTask != null)
                session.setState(6);
        } finally {
            session.cancelTimeout();
        }
    }
}
