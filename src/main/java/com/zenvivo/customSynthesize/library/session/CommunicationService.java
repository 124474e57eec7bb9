/*
 * Android service that owns one TCP connection to the speech server and publishes itself through a
 * static instance set in onCreate and cleared in onDestroy, so callers find it only while it
 * exists. requestToken connects on a tts-connect thread, reusing the socket when the url is
 * unchanged, and sends a token request. connect starts a tts-read thread that frames incoming
 * packets and posts each to the main thread. There the deliverer routes token answers to
 * RequestManager, and audio and errors to SynthesizeDataManager. The socket, stream and url fields
 * change only under the instance lock.
 */
package com.zenvivo.customSynthesize.library.session;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zenvivo.customSynthesize.library.listener.AudioDataListener;
import com.zenvivo.customSynthesize.library.listener.ProgressListener;
import com.zenvivo.customSynthesize.library.model.AudioResult;
import com.zenvivo.recognize.library.h.ErrorInfo;
import com.zenvivo.customSynthesize.library.request.TokenBuilder;
import com.zenvivo.customSynthesize.library.session.callback.ConnectionStatusListener;
import com.zenvivo.customSynthesize.library.session.callback.ConnectionStatusReporter;
import com.zenvivo.customSynthesize.library.session.delivery.PackageDeliverer;
import com.zenvivo.customSynthesize.library.util.ByteUtils;
import com.zenvivo.customSynthesize.library.util.LogUtils;
import com.zenvivo.customSynthesize.library.util.SynthesizeDataManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The synthesis connection: a TCP socket to the speech server named by the request url
 * ("host:port"). Packets are an 8-byte head (byte 0 the kind, bytes 4..7 the whole packet length,
 * little-endian) and a body. Received packets go through PackageDeliverer on the main thread:
 * status into RequestManager, audio into SynthesizeDataManager.
 */
public class CommunicationService extends Service {

    private static final int HEAD_LENGTH = 8;
    private static final int CMD_TOKEN = 30;

    private static CommunicationService instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PackageDeliverer deliverer = new PackageDeliverer();
    private ConnectionStatusListener statusListener;
    private Socket socket;
    private OutputStream output;
    private String connectedUrl;

    public static CommunicationService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        statusListener = new ConnectionStatusReporter(this);
        // A granted token arrives as onProgress and a refusal as onFinish with the server's state
        // code; both run on the main thread because readLoop posts every packet there.
        deliverer.setStatusCallback(new ProgressListener() {
            @Override
            public void onProgress(int current) {
                RequestManager.getInstance().onTokenGranted();
            }

            @Override
            public void onFinish(int states) {
                RequestManager.getInstance().onTokenRefused(states);
            }
        });
        deliverer.setPlaybackCallback(new AudioDataListener() {
            @Override
            public void onAudioData(byte[] data, AudioResult result) {
                SynthesizeDataManager.getInstance().onPackageReceived(data, result);
            }

            @Override
            public void onError(int code, String msg) {
                ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.setCode(code);
                errorInfo.setMessage(msg);
                SynthesizeDataManager.getInstance().handleError(errorInfo);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        close();
        instance = null;
        super.onDestroy();
    }

    /**
     * Connects to url when not connected there yet (on a worker thread), then asks for a decode
     * token; the answer arrives as a status packet.
     */
    public void requestToken(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    connect(url);
                    send(TokenBuilder.buildHeader(CMD_TOKEN), TokenBuilder.buildTokenRequest());
                } catch (IOException e) {
                    LogUtils.error("connect failed: " + e);
                    close();
                    // Reports status 2, then posts error -2001 to the main thread, where
                    // SynthesizeDataManager.handleError also receives the deliverer's errors.
                    reportStatus(2);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(-2001);
                            errorInfo.setMessage("网络状态不可用");
                            SynthesizeDataManager.getInstance().handleError(errorInfo);
                        }
                    });
                }
            }
        }, "tts-connect").start();
    }

    private synchronized void connect(String url) throws IOException {
        // Reuses the open socket only when the url matches exactly; otherwise the old socket is
        // closed first and its reader thread exits on the resulting IOException.
        if (socket != null && url.equals(connectedUrl)) {
            return;
        }
        close();
        reportStatus(6);
        int colon = url.lastIndexOf(':');
        final Socket s = new Socket();
        s.connect(new InetSocketAddress(url.substring(0, colon), Integer.parseInt(url.substring(colon + 1))), 5000);
        // The fields are set only after connect succeeds, so a failed attempt leaves them in the
        // null state that close() above produced.
        socket = s;
        output = s.getOutputStream();
        connectedUrl = url;
        reportStatus(3);
        final DataInputStream in = new DataInputStream(s.getInputStream());
        new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop(in);
                // Identity check: a reader whose socket was already replaced by a newer connect
                // leaves the new connection alone.
                closeIfCurrent(s);
            }
        }, "tts-read").start();
    }

    private synchronized void closeIfCurrent(Socket s) {
        if (socket == s) {
            close();
        }
    }

    private void readLoop(DataInputStream in) {
        try {
            while (true) {
                final byte[] head = new byte[HEAD_LENGTH];
                in.readFully(head);
                // Bytes 4..7 hold the whole packet length, head included, so the body is that
                // length minus 8; e.g. 108 reads a 100-byte body. A length below 8 gives an empty
                // body rather than a negative array size.
                final int bodyLength = ByteUtils.readInt(head, 4) - HEAD_LENGTH;
                final byte[] body = new byte[Math.max(bodyLength, 0)];
                in.readFully(body);
                // head and body are fresh arrays for each packet, so handing them to the main
                // thread cannot race with the next read.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliverer.deliver(head, body, 0, body.length, 0);
                    }
                });
            }
        } catch (IOException e) {
            // Any read error ends the loop with status 5, including end of stream (readFully's
            // EOFException) and a socket closed by close().
            reportStatus(5);
        }
    }

    /**
     * Writes one packet: the head with the packet length put into bytes 4..7, then the body.
     */
    public synchronized void send(byte[] head, byte[] body) throws IOException {
        if (output == null) {
            reportStatus(4);
            throw new IOException("not connected");
        }
        // Overwrites bytes 4..7 of the caller's head array in place with head.length +
        // body.length; e.g. an 8-byte head and a 20-byte body give 28.
        System.arraycopy(ByteUtils.intToBytes(head.length + body.length), 0, head, 4, 4);
        output.write(ByteUtils.concatAll(head, body));
        output.flush();
    }

    public synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        // The fields are reset even when no socket was open, so close() can be repeated and leaves
        // connect free to open a fresh socket.
        socket = null;
        output = null;
        connectedUrl = null;
    }

    private void reportStatus(int status) {
        if (statusListener != null) {
            statusListener.onStatusChanged(0, status);
        }
    }
}
