package com.zenvivo.customSynthesize.library.session;

import com.zenvivo.customSynthesize.library.engine.SynthesizeChannel;
import com.zenvivo.customSynthesize.library.model.TtsParams;
import com.zenvivo.customSynthesize.library.util.LogUtils;
import com.zenvivo.customSynthesize.library.util.SynthesizeUtils;

import java.util.UUID;

/**
 * One synthesis run: the original text, its params and ids. Each request (the whole text, or the
 * next chunk of a split text) first asks the connection for a decode token; once it is granted the
 * text goes out through SynthesizeUtils.sendText.
 */
public class RequestManager {

    private static RequestManager instance;

    private String originalText = "";
    private TtsParams params = new TtsParams();
    private int type = SynthesizeChannel.NON_STREAMING;
    private String taskId;
    private String sessionId;
    private String token;
    private boolean autoHandler;

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * Starts a new run for text.
     */
    public void start(String text, TtsParams params) {
        this.params = params;
        this.sessionId = UUID.randomUUID().toString();
        sendRequest(SynthesizeChannel.NON_STREAMING, text, sessionId, false);
    }

    /**
     * Requests synthesis of text; with isAutoHandler the text splitter carries on with its next
     * chunk instead of starting over.
     */
    public void sendRequest(int type, String text, String taskId, boolean isAutoHandler) {
        this.type = type;
        this.originalText = text;
        this.taskId = taskId;
        send(SynthesizeChannel.requestUrl, sessionId, token, isAutoHandler);
    }

    public void send(String url, String sessionId, String token, boolean isAutoHandler) {
        this.sessionId = sessionId;
        this.token = token;
        this.autoHandler = isAutoHandler;
        CommunicationService service = CommunicationService.getInstance();
        if (service == null || url == null) {
            LogUtils.error("synthesis service not started");
            SynthesizeChannel.fail(-2001, "网络状态不可用");
            return;
        }
        SynthesizeChannel.ready = true;
        SynthesizeChannel.setStatus(1);
        service.requestToken(url);
    }

    void onTokenGranted() {
        token = sessionId;
        SynthesizeUtils.sendText(originalText, params, type, autoHandler);
    }

    void onTokenRefused(int states) {
        LogUtils.error("token refused: " + states);
        if (states != 2) {
            SynthesizeChannel.fail(states, "权限校验未通过");
        }
    }

    public String getOriginalText() {
        return originalText;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getToken() {
        return token;
    }

    public String getTaskId() {
        return taskId;
    }
}
