/*
 * Runs one speech recognition session at a time. start checks that no recording is running and the
 * network is up, clears any previous session with cancel, waits for CommunicationService to exist,
 * registers token, decode and result callbacks on it and starts recording. Audio goes from the
 * recorder to the noise detector and, once a decode token is granted, into the decoder pipeline
 * while partial results are polled. Recording ends through stop, the detector or a speech timer; a
 * recognize timer then cancels the session unless a final result arrives. Every listener
 * notification passes through the main-thread handler by message code.
 */
package com.zenvivo.recognize.library.recognizer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenvivo.recognize.library.AsrConfig;
import com.zenvivo.recognize.library.RecognizeListener;
import com.zenvivo.recognize.library.callback.DecodeCallback;
import com.zenvivo.recognize.library.callback.RecognizeCallback;
import com.zenvivo.recognize.library.command.SessionCommand;
import com.zenvivo.recognize.library.jni.NativeNoiseSup;
import com.zenvivo.recognize.library.h.ErrorInfo;
import com.zenvivo.recognize.library.h.RecognizeResult;
import com.zenvivo.recognize.library.kh.network.NetworkListener;
import com.zenvivo.recognize.library.kh.network.NetworkStatusReceiver;
import com.zenvivo.recognize.library.session.CommunicationService;
import com.zenvivo.recognize.library.session.hotword.HotwordService;
import com.zenvivo.recognize.library.session.token.TokenCallback;
import com.zenvivo.recognize.library.util.Logger;
import com.zenvivo.recognize.library.util.NetworkUtil;

import java.util.Timer;
import java.util.TimerTask;

public class SpeechRecognizer2 implements RecognizerCallback {
    /**
     * Static, so every instance shares it; cancel sets it and start clears it, and the token
     * callback, the retry runnable and startSpeechTimeout all check it to drop work from a
     * cancelled session.
     */
    public static boolean isCanceled = false;
    private Context context;
    private AudioRecorder recorder;
    private NoiseDetector vad;
    private DecoderPipeline pipeline;
    private RecognizeListener listener;
    private AsrConfig config;
    private Timer speechTimer;
    private Timer requestTimer;
    private TimerTask speechTimeoutTask;
    private TimerTask requestTask;
    private Timer recognizeTimer;
    private TimerTask recognizeTimeoutTask;
    /**
     * Appended to the recognize-timeout message to show which stage stalled: cancel resets it to
     * the connection text, a token timeout switches it to the token text, and a granted decode
     * token switches it to the result text.
     */
    private String errorMessage = "连接超时";

    private boolean recording;
    /**
     * Bound to the main looper so listener methods run on the main thread; code 0 carries a final
     * result, 1 a partial result, 2 an end-of-recording code, 3 recording start, 4 and 8 an
     * ErrorInfo error, and 16 a timeout text reported as -2106.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    RecognizeResult finalResult = (RecognizeResult) msg.obj;
                    if (listener != null) {
                        listener.onFinalResult(finalResult);
                    }
                    break;
                case 1:
                    String currentResult = (String) msg.obj;
                    if (listener != null) {
                        listener.onCurrentResult(currentResult);
                    }
                    break;
                case 2:
                    Logger.info("录音已停止");
                    ErrorInfo vadEndInfo = (ErrorInfo) msg.obj;
                    if (listener != null) {
                        listener.onEndOfSpeech(vadEndInfo.getCode());
                    }
                    break;
                case 3:
                    Logger.info("录音正常开始");
                    if (listener != null) {
                        listener.onStartOfSpeech();
                    }
                    break;
                case 4:
                case 8:
                    ErrorInfo info = (ErrorInfo) msg.obj;
                    if (listener != null) {
                        listener.onError(info.getCode(), info.getMessage());
                    }
                    break;
                case 16:
                    String message = (String) msg.obj;
                    if (listener != null) {
                        listener.onError(-2106, message);
                    }
                    break;
                default:
            }
        }
    };
    private TokenCallback tokenCallback = new TokenCallback() {
        @Override
        public void onTimeout() {
            errorMessage = "令牌超时";
            SessionCommand.notifyTokenTimeout();
        }

        @Override
        public void onReady() {

        }
    };
    private DecodeCallback decodeCallback = new DecodeCallback() {
        @Override
        public void onTokenGranted(int id) {
            Logger.verbose("获得解码令牌");
            // A token can arrive after cancel; returning here keeps the pipeline from starting for
            // that session.
            if (isCanceled) {
                return;
            }
            errorMessage = "结果超时";
            Logger.debug("sIsCanceled  " + isCanceled);
            startDecoder();
        }

        @Override
        public void onStatus(int error) {
            // -2101 ends the session and is reported with message code 4; status 2 only means the
            // token request is queued, and other values are ignored.
            if (error == -2101) {
                Logger.debug("权限验证未通过");
                cancel();
                sendError(4, error, "权限验证未通过");
            } else if (error == 2) {
                Logger.debug("获取解码令牌排队中");
            }
        }
    };
    private RecognizeCallback resultCallback = new RecognizeCallback() {
        @Override
        public void onResult(RecognizeResult result) {
            Logger.verbose("识别结果：" + result);
            // A final result ends the session: the recognize timer is stopped so it cannot report
            // a timeout afterwards, and status 0 and hotword deactivation match what cancel does.
            postMessage(0, result);
            stopRecognizeTimeout();
            SessionCommand.sendStatus(0);
            HotwordService.setActive(false);
        }

        @Override
        public void onCurrentResult(String result) {
            Logger.verbose("当前识别结果：" + result);
            postMessage(1, result);

        }

        @Override
        public void onError(int code, String message) {
            Logger.debug("onHotWordError " + code + "   " + message);
            cancel();
            sendError(8, code, message);
        }
    };
    private DecoderPipeline.StopListener stopCallback = new DecoderPipeline.StopListener() {
        @Override
        public void onStop() {
            // Runs when the pipeline finishes: the end of audio is signalled to the session and
            // the recorder is reset for the next one.
            SessionCommand.sendAudioEnd();
            recorder.reset();
        }
    };
    private NoiseDetector.NoiseListener vadCallback = new NoiseDetector.NoiseListener() {

        @Override
        public void onSpeechDetected() {

        }

        @Override
        public void onDetectEnd(int error) {
            stopRecording();
            sendError(2, error, "结束录音");
        }
    };
    private NetworkListener networkCallback = new NetworkListener() {
        @Override
        public void onNetworkAvailable() {

        }

        @Override
        public void onNetworkUnavailable() {
            // Loss of network only matters while recording; otherwise it is ignored.
            if (recording) {
                Logger.debug("网络连接不可用");
                cancel();
                sendError(8, -2001, "网络连接不可用");
            }
        }
    };

    public SpeechRecognizer2(Context context) {
        this.context = context;
        this.vad = new NoiseDetector();
        // The recorder is given the detector, and this class keeps it too so it can start, stop
        // and register vadCallback on it.
        this.recorder = new AudioRecorder(context, vad);
        this.pipeline = new DecoderPipeline();
        this.config = AsrConfig.getInstance();
        NetworkStatusReceiver.getInstance().addListener(networkCallback);
    }

    private void sendError(int msgFlag, int code, String errorInfo) {
        ErrorInfo info = new ErrorInfo();
        info.setCode(code);
        info.setMessage(errorInfo);
        postMessage(msgFlag, info);
    }

    private void postMessage(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    private synchronized void startResultPolling() {
        // Polling runs only with a positive configured period and while recording; a delay of 0
        // sends the first request at once, then one every getTimeout() milliseconds until
        // stopResultPolling.
        if (config.getTimeout() > 0 && recording) {
            Logger.debug("请求当前识别结果");
            requestTimer = new Timer();
            requestTask = new TimerTask() {
                @Override
                public void run() {
                    Logger.debug("startInstanceRequest 请求当前识别结果");
                    SessionCommand.requestCurrentResult();
                }
            };
            long delay = 0;
            long period = config.getTimeout();
            requestTimer.scheduleAtFixedRate(requestTask, delay, period);
        }
    }

    private synchronized void startRecognizeTimeout() {
        // A timer that is already running is kept, so the deadline counts from the first call.
        if (recognizeTimer != null) {
            Logger.debug("startRecognizeTask return");
            return;
        }
        Logger.debug("识别超时检测");
        recognizeTimer = new Timer();
        recognizeTimeoutTask = new TimerTask() {
            @Override
            public void run() {
                Logger.debug("网络请求超时");
                postMessage(16, "网络请求超时" + "，" + errorMessage);
                SpeechRecognizer2.this.cancel();
                stopRecognizeTimeout();
            }
        };
        // getAudioFormat() is used as seconds here: a value of 10 gives a 10000 ms deadline.
        int time = config.getAudioFormat() * 1000;
        recognizeTimer.schedule(recognizeTimeoutTask, time);
    }

    private void startRecording() {
        Logger.debug("startRecording");
        recording = true;
        recorder.setCallback(this);
        recorder.start();

        startVad();

        startSpeechTimeout();
        // Clears a recognize timer left from a previous session, since that timer is only started
        // when recording stops.
        stopRecognizeTimeout();
    }

    private void startDecoder() {
        pipeline.setAudioSource(recorder.getAudioData());
        pipeline.setStopListener(stopCallback);
        // The token can arrive after recording has ended, so the pipeline is given the current
        // state rather than assuming recording is on.
        pipeline.setRecording(recording);
        pipeline.start();

        // 开启结果轮询
        startResultPolling();
    }


    private void startVad() {
        Logger.info("VADCanUse -> " + NativeNoiseSup.canUse);
        // The detector starts only when the native library is usable and config.isResultEnabled()
        // is true; otherwise recording ends through stop, cancel, errors or the speech timer, not
        // through silence.
        if (NativeNoiseSup.canUse && config.isResultEnabled()) {
            vad.setListener(vadCallback);
            vad.setEnabled(recording);
            vad.start();
        }
    }

    private synchronized void startSpeechTimeout() {
        if (isCanceled) {
            return;
        }
        Logger.debug("录音超时检测");
        speechTimer = new Timer();

        speechTimeoutTask = new TimerTask() {
            @Override
            public void run() {
                Logger.debug("录音超时");
                stopRecording();
                sendError(2, 23, "结束录音");
            }
        };
        // A key_speech_timeout of 60 gives 60000 ms; when it fires, recording stops and code 23 is
        // reported as end of recording.
        long time = config.getIntParam("key_speech_timeout") * 1000;
        speechTimer.schedule(speechTimeoutTask, time);
    }

    private synchronized void stopResultPolling() {
        if (requestTask != null) {
            Logger.debug("停止请求当前识别结果");
            requestTask.cancel();
            requestTask = null;
        }
        if (requestTimer != null) {
            requestTimer.cancel();
            requestTimer = null;
        }
    }

    private synchronized void stopRecognizeTimeout() {
        if (recognizeTimeoutTask != null) {
            Logger.debug("停止检测识别超时");
            recognizeTimeoutTask.cancel();
            recognizeTimeoutTask = null;
        }
        if (recognizeTimer != null) {
            recognizeTimer.cancel();
            recognizeTimer = null;
        }
    }

    private void stopRecording() {
        Logger.debug("stopRecording");
        // The detector is stopped first so processAudio returns 24 for audio still arriving.
        vad.stop();
        recorder.stop();
        pipeline.setRecording(false);
        vad.setEnabled(false);

        // 停止轮询结果
        stopResultPolling();

        // 停止录音超时检测
        stopSpeechTimeout();
        // 检测识别超时
        startRecognizeTimeout();
        // Cleared last, after the recognize timer is armed; startResultPolling and the network
        // callback both check this flag.
        recording = false;
    }

    private synchronized void stopSpeechTimeout() {
        if (speechTimeoutTask != null) {
            Logger.debug("停止检测录音超时");
            speechTimeoutTask.cancel();
            speechTimeoutTask = null;
        }
        if (speechTimer != null) {
            speechTimer.cancel();
            speechTimer = null;
        }
    }

    public void setListener(RecognizeListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        Logger.debug("取消了本次錄音");
        recorder.stop();
        recorder.reset();
        pipeline.cancel();
        vad.stop();

        stopResultPolling();
        stopSpeechTimeout();
        stopRecognizeTimeout();

        // Status 0 and hotword deactivation are sent on every cancel, including the one start runs
        // before each new session.
        SessionCommand.sendStatus(0);
        HotwordService.setActive(false);
        recording = false;
        isCanceled = true;
        errorMessage = "连接超时";
    }

    public void start() {
        // A running recording is reported as -2003 and a missing network as -2001, both with
        // message code 4, and the current session is left as it is.
        if (recording) {
            sendError(4, -2003, "语音麦克风正忙");
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            sendError(4, -2001, "网络连接不可用");
            return;
        }
        cancel();

        isCanceled = false;
        CommunicationService communicationService = CommunicationService.getInstance();
        Logger.debug("communicationService == null -> " + (communicationService == null));
        // The service is not yet created: it is started, and start is retried once after 270 ms,
        // but only if nothing cancelled meanwhile and the service then exists; otherwise nothing
        // more happens.
        if (communicationService == null) {
            Intent intent = new Intent(context, CommunicationService.class);
            try {
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 服务尚未创建，稍后重试
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.info("尝试重启");
                    if (isCanceled) {
                        return;
                    }
                    if (CommunicationService.getInstance() == null) {
                        return;
                    }
                    Logger.info("尝试重启 startRecord");
                    start();
                }
            }, 270);

            return;
        }
        communicationService.setTokenCallback(tokenCallback);
        communicationService.setDecodeCallback(decodeCallback);
        communicationService.setRecognizeCallback(resultCallback);

        Intent intent = new Intent(context, CommunicationService.class);
        // If startService throws, initConnect is called directly on the running instance instead.
        intent.putExtra("connect_recognize_key", "connect_recognize_flag");
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("initConnect form Exception");

            communicationService.initConnect();

        }

        startRecording();
        return;
    }


    public void stop() {
        if (!recording) {
            Logger.debug("stopRecord return");
            return;
        }
        stopRecording();
        // A manual stop reports code 24 as end of recording, while the speech timer reports 23 and
        // the detector 21, 22 or 25.
        sendError(2, 24, "结束录音");
    }

    @Override
    public void onAudioStart() {
        postMessage(3, "");
        // Detaching after the first notice means only one code-3 message is posted per session;
        // startRecording sets the callback again.
        recorder.setCallback(null);
    }

    @Override
    public void onAudioError(int error, String errorInfo) {
        Logger.debug("onAudioError");
        // Recorder errors end the whole session and are reported with message code 8.
        cancel();
        sendError(8, error, errorInfo);
        recorder.setCallback(null);
    }
}
