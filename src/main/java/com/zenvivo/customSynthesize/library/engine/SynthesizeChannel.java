/*
 * Static facade over the synthesis singletons. startSpeaking clears buffered data and the
 * splitter, arms the player's timeout and hands the text to RequestManager. stopSpeaking and fail
 * both cancel the request state and connection before stopping playback, and fail also reports an
 * error code through the player. The ready and busy flags and the server address are mutable
 * static state that the session classes read and write.
 */
package com.zenvivo.customSynthesize.library.engine;

import android.content.Context;

import com.zenvivo.customSynthesize.library.SynthesizeListener;
import com.zenvivo.customSynthesize.library.model.TtsParams;
import com.zenvivo.customSynthesize.library.playback.SpeechPlayer;
import com.zenvivo.customSynthesize.library.session.CommunicationService;
import com.zenvivo.customSynthesize.library.session.RequestManager;
import com.zenvivo.customSynthesize.library.session.state.SessionState;
import com.zenvivo.customSynthesize.library.util.LogUtils;
import com.zenvivo.customSynthesize.library.util.SynthesizeDataManager;
import com.zenvivo.customSynthesize.library.util.TextSplitter;

import java.io.IOException;

/**
 * The synthesis channel the app speaks through: start/pause/stop speaking, and the channel state
 * the session layer keeps (ready for text, busy with a run, the server url).
 */
public class SynthesizeChannel {

    public static final int NON_STREAMING = 0;

    /** Text may be sent (set per request, cleared when the final package is in). */
    public static volatile boolean ready;
    /** A run is in progress. */
    public static volatile boolean busy;
    /** The speech server, "host:port". */
    public static String requestUrl = System.getProperty("tts.server.url", "127.0.0.1:6002");

    public static void setStatus(int status) {
        // Any nonzero status marks the channel busy; only 0 clears it, as cancelRequests does.
        busy = status != 0;
    }

    public static void sendPackage(byte[] header, byte[] body, int type) {
        CommunicationService service = CommunicationService.getInstance();
        try {
            // A service that was never created, or was already destroyed, becomes an IOException
            // so it reaches the same fail path as a write error.
            if (service == null) {
                throw new IOException("service not started");
            }
            service.send(header, body);
        } catch (IOException e) {
            LogUtils.error("sendPackage failed: " + e);
            fail(-2001, "网络状态不可用");
        }
    }

    public static void cancelRequests() {
        // Clears both flags and the session's token state, then closes the socket; a reader
        // blocked on that socket then gets an IOException and ends.
        ready = false;
        setStatus(0);
        SessionState.setActive(false);
        CommunicationService service = CommunicationService.getInstance();
        if (service != null) {
            service.close();
        }
    }

    public static void fail(int code, String message) {
        cancelRequests();
        SpeechPlayer.getInstance().stopSpeaking();
        SpeechPlayer.getInstance().sendError(code, message);
        SynthesizeDataManager.getInstance().resetState();
    }

    public static void setListener(SynthesizeListener listener) {
        SpeechPlayer.getInstance().setListener(listener);
    }

    public static void startSpeaking(Context context, TtsParams params, String text) {
        SynthesizeDataManager.getInstance().resetState();
        TextSplitter.getInstance().reset();
        SpeechPlayer.getInstance().startDefaultTimeout();
        RequestManager.getInstance().start(text, params);
    }

    public static boolean isSpeaking() {
        // Counts as speaking while a request is in flight, even when the player has nothing queued
        // yet.
        return busy || SpeechPlayer.getInstance().isSpeaking();
    }

    public static void pauseSpeaking() {
        SpeechPlayer.getInstance().pauseSpeaking();
    }

    public static void stopSpeaking() {
        cancelRequests();
        SpeechPlayer.getInstance().stopSpeaking();
        SynthesizeDataManager.getInstance().resetState();
        TextSplitter.getInstance().reset();
    }
}
