/*
 * Base for a TCP client session exchanging packets framed by an 8-byte header whose bytes 4..7
 * hold the total packet length. connect() starts a ConnectThread that opens the socket; then a
 * SendThread drains the queue filled by send(), and a ReceiveThread parses incoming frames for the
 * DataListener. The int state is shared across these threads, and setState reports each change to
 * the SessionStateListener. close() tears down the socket, threads and listeners.
 */
package session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import app.recognize.session.data.DataListener;
import app.recognize.session.observer.SessionStateListener;
import app.recognize.util.AudioUtils;
import app.recognize.util.Logger2;
import app.recognize.util.StoppableThread;

public abstract class Session {
    Socket socket;
    OutputStream output;
    InputStream input;
    private ReceiveThread receiveThread;
    private SendThread sendThread;
    /**
     * Reused for every incoming frame and passed to the DataListener as is, so its contents last
     * only until the next header is read.
     */
    private byte[] header = new byte[8];
    /**
     * Initial 10 KB payload buffer; larger frames are read into a grown local copy while this
     * field keeps its size.
     */
    private byte[] buffer = new byte[1024 * 10];
    private final Queue<byte[]> sendQueue = new LinkedList<>();
    private DataListener dataListener;
    private SessionStateListener stateListener;
    private int sessionType;
    String host;
    int port;
    int state;
    /**
     * Set by close(); ConnectThread checks it after the blocking socket open and discards a socket
     * for a session closed meanwhile.
     */
    boolean closed;
    private Timer timer;
    TimerTask timeoutTask;

    Session(final int type) {
        sessionType = type;
        // 4: closed
        state = 4;
        timer = new Timer("timer_session");
    }

    private class TimeoutTask extends TimerTask {
        TimeoutTask() {
        }
        @Override
        public void run() {
            // State 5 is reported only when a listener is set; cancelTimeout then nulls
            // timeoutTask, which stops ConnectThread from also reporting 6.
            if (stateListener != null) {
                // 5: connect timeout
                Session.this.stateListener.onSessionState(Session.this, 5);
                Session.this.cancelTimeout();
            }
        }
    }


    final void scheduleTimeout () {
        timeoutTask = new TimeoutTask();
        timer.schedule(timeoutTask, 5000);
    }

    final void cancelTimeout() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    final void startReceiving() {
        if (receiveThread == null) {
            receiveThread = new ReceiveThread("ReceiveThread");
        }
        receiveThread.start();
    }

    final void startSending() {
        sendThread = new SendThread("SendThread");
        sendThread.start();

    }

    private synchronized void stopThreads() {
        if (sendThread != null) {
            Logger2.debug("stopThread sendThread 回收");
            // Interrupting wakes the send thread from sendQueue.wait(); the receive thread only
            // gets the flag and leaves once its read returns or fails.
            sendThread.setStopped(true);
            if (sendThread.isAlive())
                sendThread.interrupt();
            sendThread = null;
        }
        if (receiveThread != null) {
            Logger2.debug("stopThread receiveThread 回收");
            receiveThread.setStopped(true);
            receiveThread = null;
        }
    }

    final synchronized void closeSocket() {
        if (output != null) {
            try {
                // Fields are nulled in finally even if closing fails, so the receive loop, which
                // tests input for null, stops reading.
                socket.shutdownOutput();
                output.close();
            } catch (IOException ignored) {
            }finally {
                output = null;
            }
        }
        if (input != null) {
            try {
                socket.shutdownInput();
                input.close();
            } catch (IOException ignored) {
            } finally {
                input = null;
            }
        }

        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                socket = null;
            }
        }

    }

    int getState() {
        return state;
    }

    public int getSessionType() {
        return sessionType;
    }

    void close() {
        // The socket closes before the threads are flagged, so a ReceiveThread blocked in read is
        // woken by the failure instead of waiting for data.
        closeSocket();
        stopThreads();
        // Reported only on a real change, so the listener hears state 4 once; the listeners are
        // dropped afterwards.
        if (state != 4) {
            setState(4);
        }
        closed = true;
        dataListener = null;
        stateListener = null;
    }

    void send(byte[] header, final byte[] data) {
        if (header == null) return;
        int len = data == null ? 0 : data.length;
        // Example: a 100-byte body gives 108, which is written into the caller's header array in
        // place before header and body are joined.
        len += 8;
        // write the total packet length into bytes 4..7 of the header
        final byte[] array = AudioUtils.intToBytes(len);
        System.arraycopy(array, 0, header, 4, array.length);
        final byte[] buffer = AudioUtils.concat(header, data);
        synchronized (sendQueue) {
            sendQueue.offer(buffer);
            sendQueue.notify();
        }
    }

    void connect() {
        final Thread t = new ConnectThread(this, "connectThread");
        t.start();
    }

    void setDataListener(DataListener l) {
        dataListener = l;
    }

    void setStateListener(SessionStateListener l) {
        stateListener = l;
    }

    void setState(final int status) {
        this.state = status;
        if (stateListener != null) {
            stateListener.onSessionState(this, status);
        }
    }

    private class ReceiveThread extends StoppableThread {
        ReceiveThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            this.setRunning(true);
            try {
                while (!isStopped()) {
                    int i = 0;
                    while (i < 8) {
                        if (input != null) {
                            int j = input.read();
                            if (j == -1) return; // stream ended
                            header[i] = (byte) j;
                            i++;
                        } else if (isStopped()) {
                            return;
                        }
                    }

                    byte[] payload = buffer;
                    int len = AudioUtils.bytesToInt(header, 4);
                    // The length field counts the header, so subtracting 8 gives the payload size;
                    // a field below 8 makes it negative and the frame is skipped.
                    len -= 8;
                    if (len < 0) continue;
                    int off = 0, read = 0;
                    while ((off != len) && input != null) {
                        if (off == payload.length) {
                            // grow as the payload actually arrives
                            payload = Arrays.copyOf(payload, (int) Math.min((long) len, 2L * payload.length));
                        }
                        // Example: for 25000 bytes the reads fill 10240, the array grows to 20480
                        // and then to 25000, and each read asks only for the room left, so no byte
                        // of the next frame is consumed.
                        read = input.read(payload, off, Math.min(len, payload.length) - off);
                        if (read == -1) return; // stream ended
                        off += read;
                    }
                    if (dataListener != null) {
                        // payload may be the shared buffer, so the listener must copy what it
                        // keeps before returning.
                        dataListener.onData(header, payload, 0, len, getSessionType());
                    }
                }
            } catch (NullPointerException | IOException e) {
                // closeSocket on another thread can null input between the null check and the
                // read, hence the caught NullPointerException.
                e.printStackTrace();
            } finally {
                this.setRunning(false);
                // End of stream or a read error without a stop request closes the whole session.
                if (!isStopped() && state != 4) {
                    close();
                }
            }
        }
    }

    private class SendThread extends StoppableThread {

        SendThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            // Connected is reported only once this thread runs, after ConnectThread holds both
            // streams.
            setRunning(true);
            // 3: connected
            setState(3);
            try {
                while (!isStopped()) {
                    synchronized (sendQueue) {
                        while (sendQueue.isEmpty()) {
                            try {
                                // An interrupt without the stop flag is ignored and waiting
                                // resumes.
                                sendQueue.wait();
                            } catch (InterruptedException e) {
                                if (isStopped()) return; //被打断，则退出
                            }
                        }
                    }

                    final byte[] buff;
                    synchronized (sendQueue) {
                        if (sendQueue.isEmpty()) continue;
                        buff = sendQueue.poll();
                    }
                    // The write runs outside the lock, so send() is not held up by a slow socket.
                    if (buff != null) {
                        output.write(buff, 0, buff.length);
                        output.flush();
                    }
                }

            } catch (NullPointerException | IOException | NoSuchElementException e) {
                e.printStackTrace();
            } finally {
                synchronized (sendQueue) {
                    // Packets still queued when the thread ends are discarded.
                    sendQueue.clear();
                }
                setRunning(false);
            }
        }
    }
}
