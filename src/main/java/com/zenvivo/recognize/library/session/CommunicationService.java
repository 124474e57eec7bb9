/*
 * Runs the recognition socket as an Android service and publishes the running instance statically,
 * so SessionCommand, DecoderPipeline and HotwordService can send through it. initConnect connects
 * on a worker thread, starts a 10-second token timer and sends the token request. A separate
 * reading thread parses each answer, and dispatch routes it by command to the decode or recognize
 * callback. The socket, output stream and timer are shared between threads and guarded by the
 * instance lock; an answer that arrives while its callback is unset is dropped.
 */
package com.zenvivo.recognize.library.session;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenvivo.recognize.library.AsrConfig;
import com.zenvivo.recognize.library.callback.DecodeCallback;
import com.zenvivo.recognize.library.callback.RecognizeCallback;
import com.zenvivo.recognize.library.g.TokenBuilder;
import com.zenvivo.recognize.library.h.RecognizeResult;
import com.zenvivo.recognize.library.session.hotword.HotwordService;
import com.zenvivo.recognize.library.session.token.TokenCallback;
import com.zenvivo.recognize.library.util.Logger;
import com.zenvivo.recognize.library.util.PacketUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The recognition connection: a TCP socket to the server in AsrConfig (host, port). A start with
 * the extra "connect_recognize_key" opens it and asks for a decode token. Packets are an 8-byte
 * head (byte 0 the command, bytes 4..7 the packet length, little-endian) and a body; the server's
 * answers carry a 4-byte status and a text. Answers go to the callbacks on the reading thread.
 */
public class CommunicationService extends Service {
    private static final int CMD_TOKEN = 30;
    private static final int CMD_AUDIO_END = 32;
    private static final int CMD_CURRENT_RESULT = 33;
    private static final long TOKEN_TIMEOUT_MS = 10000;

    /**
     * Set in onCreate and cleared in onDestroy. Callers reach the service only through
     * getInstance, so commands sent while no service exists are dropped by their null checks.
     */
    private static CommunicationService instance;

    private TokenCallback tokenCallback;
    private DecodeCallback decodeCallback;
    private RecognizeCallback recognizeCallback;
    private Socket socket;
    private OutputStream output;
    private Timer tokenTimer;

    public static CommunicationService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the matching extra connects; any other start, including a null intent, does
        // nothing. START_NOT_STICKY asks the system not to recreate the service after killing it.
        if (intent != null && "connect_recognize_flag".equals(intent.getStringExtra("connect_recognize_key"))) {
            initConnect();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Closing the socket here also ends the reading thread before the instance is unpublished.
        close();
        instance = null;
        super.onDestroy();
    }

    public void setTokenCallback(TokenCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public void setRecognizeCallback(RecognizeCallback recognizeCallback) {
        this.recognizeCallback = recognizeCallback;
    }

    /**
     * Opens a new connection (on a worker thread) and sends the token request.
     */
    public void initConnect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // connect runs first so output exists for the token packet. The timer starts
                    // before the send, so a request that gets no answer still ends in onTimeout.
                    connect();
                    startTokenTimer();
                    send(CMD_TOKEN, TokenBuilder.buildJsonToken());
                } catch (IOException e) {
                    Logger.info("连接服务器失败 " + e);
                    // A failed connect, including the 5-second connect timeout, clears any partial
                    // state and reports -2001 to the recognize callback.
                    close();
                    if (recognizeCallback != null) {
                        recognizeCallback.onError(-2001, "连接服务器失败");
                    }
                }
            }
        }, "hx-asr-connect").start();
    }

    private void connect() throws IOException {
        // Closing the previous connection makes its reading thread fail. Because that old socket
        // is no longer current, onConnectionLost ignores it.
        close();
        AsrConfig config = AsrConfig.getInstance();
        final Socket s = new Socket();
        s.connect(new InetSocketAddress(config.getHost(), config.getPort()), 5000);
        final DataInputStream in = new DataInputStream(s.getInputStream());
        // The fields are published under the same lock that send and close take.
        synchronized (this) {
            socket = s;
            output = s.getOutputStream();
        }
        // onReady fires once the streams exist, before the reading thread starts and before the
        // token request goes out.
        if (tokenCallback != null) {
            tokenCallback.onReady();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop(in);
                // Runs once readLoop returns, that is, when the stream fails or reaches its end.
                onConnectionLost(s);
            }
        }, "hx-asr-read").start();
    }

    /**
     * Replaces any pending timer, so only the latest token request can time out; a token answer or
     * close cancels it.
     */
    private synchronized void startTokenTimer() {
        stopTokenTimer();
        tokenTimer = new Timer();
        tokenTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (tokenCallback != null) {
                    tokenCallback.onTimeout();
                }
            }
        }, TOKEN_TIMEOUT_MS);
    }

    private synchronized void stopTokenTimer() {
        if (tokenTimer != null) {
            tokenTimer.cancel();
            tokenTimer = null;
        }
    }

    /**
     * Reads packets until the stream fails. The end of the stream makes readFully throw
     * EOFException, which is also an IOException and ends the loop the same way.
     */
    private void readLoop(DataInputStream in) {
        try {
            byte[] head = new byte[8];
            while (true) {
                in.readFully(head);
                // The length field counts the 8-byte head, so the body is that length minus 8,
                // floored at 0. For example, length 20 gives a 12-byte body: a 4-byte status and 8
                // bytes of text.
                byte[] body = new byte[Math.max(PacketUtil.readInt(head, 4) - 8, 0)];
                in.readFully(body);
                // A body shorter than 4 bytes means status 0. The text is the UTF-8 after the
                // status, or empty.
                int status = body.length >= 4 ? PacketUtil.readInt(body, 0) : 0;
                String text = body.length > 4 ? new String(body, 4, body.length - 4, "UTF-8") : "";
                dispatch(head[0], status, text);
            }
        } catch (IOException e) {
            Logger.debug("连接已断开");
        }
    }

    /**
     * Runs on the reading thread, so a slow callback delays the reading of later packets.
     */
    private void dispatch(int cmd, int status, String text) {
        switch (cmd) {
            case CMD_TOKEN:
                // Any token answer, granted or refused, cancels the timeout, even when no decode
                // callback is set.
                stopTokenTimer();
                if (decodeCallback == null) {
                    return;
                }
                // Status 0 grants the token: the hot words are sent first, then onTokenGranted
                // runs, always with id 1. Any other status goes to onStatus.
                if (status == 0) {
                    HotwordService.setActive(true);
                    decodeCallback.onTokenGranted(1);
                } else {
                    decodeCallback.onStatus(status);
                }
                break;
            case CMD_CURRENT_RESULT:
                // A partial result with a non-zero status is dropped without a callback.
                if (recognizeCallback != null && status == 0) {
                    recognizeCallback.onCurrentResult(text);
                }
                break;
            case CMD_AUDIO_END:
                if (recognizeCallback == null) {
                    return;
                }
                // For the final answer, a non-zero status is an error with the text as its
                // message. Otherwise the text is parsed as JSON; sex, result and emotion are read
                // with optString, which gives "" when a field is absent, and the raw text is kept
                // in the result.
                if (status != 0) {
                    recognizeCallback.onError(status, text);
                    return;
                }
                try {
                    JSONObject o = new JSONObject(text);
                    recognizeCallback.onResult(new RecognizeResult(o.optString("sex"), o.optString("result"), o.optString("emotion"), text));
                } catch (JSONException e) {
                    // Text that is not valid JSON is reported as error -2199.
                    recognizeCallback.onError(-2199, "结果解析失败");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Writes one packet; without a connection it is dropped.
     */
    public void send(int cmd, byte[] body) {
        // The total packet length is written into bytes 4..7 of the head, little-endian. With an
        // 8-byte head, a 3200-byte audio chunk carries 3208.
        byte[] head = TokenBuilder.buildIntHeader(cmd);
        System.arraycopy(PacketUtil.intToBytes(head.length + body.length), 0, head, 4, 4);
        // Writes are serialized under the instance lock, so packets from the pipeline, commands
        // and hot words do not interleave. A failed write is only logged and does not close the
        // connection.
        synchronized (this) {
            if (output == null) {
                Logger.debug("未连接，丢弃命令 " + cmd);
                return;
            }
            try {
                output.write(PacketUtil.concat(head, body));
                output.flush();
            } catch (IOException e) {
                Logger.debug("发送失败 " + e);
            }
        }
    }

    /**
     * Can be called repeatedly: with no socket it only clears the fields. Closing the socket makes
     * the reading thread's readFully fail, which ends that thread.
     */
    public synchronized void close() {
        stopTokenTimer();
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = null;
        output = null;
    }

    private void onConnectionLost(Socket s) {
        // Only the socket that is still current is torn down and reported. A connection already
        // replaced by connect or closed by close returns here without a callback, so deliberate
        // closes raise no -2001.
        synchronized (this) {
            if (socket != s) {
                return;
            }
            close();
        }
        if (recognizeCallback != null) {
            recognizeCallback.onError(-2001, "连接已断开");
        }
    }
}
