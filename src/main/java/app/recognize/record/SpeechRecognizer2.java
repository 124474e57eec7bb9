/*
 * Coordinates one recognition session. start wires the SpeechClient listeners, connects, and
 * begins recording with VAD and a speech timeout. The connection leads to a token request, and the
 * granted token to startSending, which streams the file while recording continues. Recording ends
 * through stop, VAD silence or the speech timeout. Each path calls stopRecording, which starts the
 * recognize timeout to wait for the final text. A final text, an error, a network loss or a
 * timeout ends the session, the last three through cancel. Every outcome reaches the app as a
 * message on the main-thread handler.
 */
package app.recognize.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.recognize.RecognizeConfig;
import app.recognize.RecognizeListener;
import callback.StateListener;
import callback.TextListener;
import session.SpeechClient;
import app.recognize.session.observer.ConnectionListener;
import app.recognize.client.state.RecognizeState;
import app.recognize.error.RecognizeError;
import app.recognize.session.SessionClient;
import app.recognize.util.Logger2;
import app.recognize.util.NetworkUtil;

import com.zenvivo.recognize.library.kh.network.NetworkStateListener;
import com.zenvivo.recognize.library.kh.network.NetworkStatusReceiver;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 语音识别
 */
public class SpeechRecognizer2 implements RecordListener {
    /**
     * 本次请求是否被取消
     */
    public static boolean cancelled;
    /**
     * Used only for the network check in start; the recorder receives its own reference.
     */
    private Context context;
    /**
     * 注册的录音循环结果监听者
     */
    RecognizeListener resultListener;
    /**
     * 录音
     */
    AudioRecorder recorder;
    private AudioFileSender sender;
    /**
     * Set by startRecording and cleared by stopRecording and cancel; start refuses to begin while
     * it is true.
     */
    boolean recording;
    RecognizeConfig config;
    /**
     * VAD 引擎
     */
    private VoiceActivityDetector vad;
    /**
     * 添加结果和消息的处理handler
     */
    private Handler handler = new ResultHandler(this, Looper.getMainLooper());
    private ConnectionListener connectionListener = new ConnectionCallback(this);
    private StateListener authCallback = new AuthCallback(this);
    private TextListener recognizeCallback = new RecognizeCallback(this);
    private AudioFileSender.SendCallback sendFinishCallback = new SendFinishCallback(this);
    private VoiceActivityDetector.VadEventListener endOfSpeechListener = new EndOfSpeechListener(this);
    private NetworkStateListener networkListener = new NetworkCallback(this);
    /**
     * 请求当前识别结果定时任务
     */
    private TimerTask requestTask;
    private TimerTask speechTask;
    private TimerTask recognizeTask;
    private Timer requestTimer;
    private Timer speechTimer;
    private Timer recognizeTimer;

    /**
     * 构造函数
     */
    public SpeechRecognizer2(Context context) {
        this.context = context;
        this.vad = new VoiceActivityDetector();
        this.recorder = new AudioRecorder(context, vad);
        this.sender = new AudioFileSender();
        this.config = RecognizeConfig.getInstance();
    }

    /**
     * 开启定时请求当前识别结果
     */
    private synchronized void startRequestTimer() {
        // Only runs while recording and with a recognize mode above 0. For example, mode 2
        // schedules a request every 2000 ms, with the first one immediately.
        if (config.getRecognizeMode() > 0 && recording) {
            Logger2.debug("请求当前识别结果");
            requestTimer = new Timer();
            requestTask = new RecognizeResultTask(this);
            long delay = config.getRecognizeMode() * 1000;
            requestTimer.scheduleAtFixedRate(requestTask, 0, delay);
        }
    }

    /**
     * 开启录音超时检测
     */
    private synchronized void startSpeechTimeout() {
        // If capture failed in startRecording, onError has already run cancel and set this flag,
        // so no speech timeout is scheduled.
        if (cancelled) {
            return;
        }
        Logger2.debug("录音超时检测");
        speechTimer = new Timer();
        speechTask = new SpeechTimeoutTask(this);
        // For example, a key_speech_timeout of 10 ends recording after 10000 ms, through a single
        // non-repeating run.
        long delay = config.getParam("key_speech_timeout") * 1000;
        speechTimer.schedule(speechTask, delay);
    }

    /**
     * 开启识别超时检测
     */
    private synchronized void startRecognizeTimeout() {
        // A pending timer is never replaced, so only one recognize timeout runs at a time.
        if (recognizeTimer != null) {
            Logger2.debug("startRecognizeTask return");
            return;
        }
        Logger2.debug("识别超时检测");
        recognizeTimer = new Timer();
        recognizeTask = new RecognizeTimeoutTask(this);
        // For example, a max speech duration of 5 gives 5000 ms after recording stops in which to
        // receive the final text.
        int delay = config.getMaxSpeechDuration() * 1000;
        recognizeTimer.schedule(recognizeTask, delay);
    }

    /**
     * 停止请求当前识别结果
     */
    private synchronized void stopRequestTimer() {
        // Both the task and its timer are cancelled and cleared, so a later start can create new
        // ones.
        if (requestTask != null) {
            Logger2.debug("停止请求当前识别结果");
            requestTask.cancel();
            requestTask = null;
        }
        if (requestTimer != null) {
            requestTimer.cancel();
            requestTimer = null;
        }
    }

    /**
     * 停止录音时长检测
     */
    private synchronized void stopSpeechTimeout() {
        if (speechTask != null) {
            Logger2.debug("停止检测录音超时");
            speechTask.cancel();
            speechTask = null;
        }
        if (speechTimer != null) {
            speechTimer.cancel();
            speechTimer = null;
        }
    }

    /**
     * 停止检测识别超时
     */
    synchronized void stopRecognizeTimeout() {
        if (recognizeTask != null) {
            Logger2.debug("停止检测识别超时");
            recognizeTask.cancel();
            recognizeTask = null;
        }
        // Clearing the timer reference is what lets startRecognizeTimeout schedule again next
        // time.
        if (recognizeTimer != null) {
            recognizeTimer.cancel();
            recognizeTimer = null;
        }
    }

    /**
     * 开始发送语音文件到服务器
     */
    void startSending() {
        // Called from AuthCallback once the token arrives, which may be after recording has
        // already stopped. Passing the current flag makes the sender finish at end of file in that
        // case. The file, callback and flag are set before start because the send thread reads
        // them straight away.
        sender.setFile(recorder.getFile());
        sender.setCallback(sendFinishCallback);
        sender.setRecording(recording);
        sender.start();
        startRequestTimer();
    }

    private void registerVad() {
        // With VAD off in config the detector is never started, so process returns 24 and the
        // recorder writes every block based on the config flag alone.
        if (config.getVadEnabled()) {
            //定义录音监听器，结束录音
            vad.setListener(endOfSpeechListener);
            vad.setEnabled(recording);
            vad.start();
        }
    }

    private void startRecording() {
        Logger2.debug("startRecording");
        // Set before the recorder and VAD start, because registerVad copies it into the detector.
        recording = true;
        NetworkStatusReceiver.getInstance().addListener(networkListener);
        // The listener must be attached before startRecording, because startCapture reports
        // success or failure synchronously.
        recorder.setListener(this);
        recorder.startRecording();

        //定义vad
        registerVad();

        startSpeechTimeout();
        // Clears any recognize timeout left over from a previous session.
        stopRecognizeTimeout();
    }

    /**
     * 停止录音
     */
    final void stopRecording() {
        Logger2.debug("stopRecording");
        // The VAD is stopped first so it reports no further silence during shutdown.
        vad.stop();
        recorder.stopCapture();
        // Lets the sender drain the rest of the file and then fire SendFinishCallback.
        sender.setRecording(false);
        vad.setEnabled(false);
        stopRequestTimer();
        stopSpeechTimeout();
        // Recording has ended, so this now waits for the final result to arrive.
        startRecognizeTimeout();
        recording = false;
        NetworkStatusReceiver.getInstance().removeListener(networkListener);
    }

    /**
     * 开始识别
     */
    public void start() {
        SpeechClient speechClient;
        // Both rejections post type 4 and leave any running session untouched.
        if (recording) {
            postError(4, -2003, "语音麦克风正忙");
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            postError(4, -2001, "网络连接不可用");
            return;
        }
        // Tears down any earlier session. Because cancel sets cancelled, it must be cleared
        // afterwards for AuthCallback to act on the new token.
        cancel();
        cancelled = false;
        speechClient = SpeechClient.getInstance();
        // Without a client instance the call only logs, and no message reaches the listener.
        if (speechClient != null) {
            speechClient.setHandler(connectionListener);
            speechClient.setStateListener(authCallback);
            speechClient.setTextListener(recognizeCallback);
            speechClient.handleCommand("connect_recognize_flag");
            startRecording();
            return;
        }
        Logger2.debug("未获取到 CommunicationNormal 实例");
    }

    /**
     * 停止录音，结束识别，获取识别结果
     */
    public void stop() {
        // Returns quietly when not recording, so repeated or late calls post nothing.
        if (!recording) {
            Logger2.debug("stopRecord return");
            return;
        }
        //结束录音
        stopRecording();
        // Code 24 marks an end of speech requested by the caller.
        postError(2, 24, "结束录音");
    }

    /**
     * 取消本次识别
     */
    public void cancel() {
        Logger2.debug("取消了本次錄音");
        recorder.stopCapture();
        recorder.deleteFile();
        sender.reset();
        vad.stop();
        stopRequestTimer();
        stopSpeechTimeout();
        stopRecognizeTimeout();

        SessionClient.closeSession(0);
        RecognizeState.setActive(false);
        recording = false;
        cancelled = true;
        NetworkStatusReceiver.getInstance().removeListener(networkListener);
    }

    public double getVolume() {
        return recorder.getVolume();
    }

    public void setResultListener(RecognizeListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * 发送错误消息
     *
     * @param type 消息类型
     * @param code 错误码
     * @param desc 错误描述
     */
    final void postError(int type, int code, String desc) {
        // Types 2, 4 and 8 are read by the handler as a RecognizeError, so errors and
        // end-of-speech events go through here.
        RecognizeError recognizeError = new RecognizeError();
        recognizeError.setCode(code);
        recognizeError.setMessage(desc);
        postMessage(type, recognizeError);
    }

    /**
     * 发送消息
     */
    void postMessage(int message, Object obj) {
        // Sending through the handler moves delivery to the main thread, so listener calls run
        // after the posting method returns.
        Message msg = Message.obtain();
        msg.what = message;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    @Override
    public void onStarted() {
        //录音开始，发送消息
        postMessage(3, "");
        // The recorder reports only once per start, so the listener is dropped after the first
        // report.
        recorder.setListener(null);
    }

    @Override
    public void onError(int type, String message) {
        Logger2.debug("onAudioError");
        // Cancel runs before the error is posted, so the session is already torn down when the app
        // sees codes such as -2005 or -2006.
        cancel();
        postError(8, type, message);
        recorder.setListener(null);
    }
}
