/*
 * Plays synthesized speech as a sequence of numbered audio files, one after another, through a
 * single MediaPlayer, and reports events to a SynthesizeListener on the main thread. startSpeaking
 * plays file 1, and the completion listener then advances audioOrder to each next file until
 * audioCount is passed, at which point the player is released and the files are deleted. When a
 * file is not on disk yet, a 500 ms polling task waits for it under a 30 s timeout, and a timeout
 * turns into an error that resets all state. Progress is estimated at 200 ms per character of
 * text, combined with the player's position within the current file. It is sent as a percentage of
 * the whole original text.
 */
package com.zenvivo.customSynthesize.library.playback;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zenvivo.customSynthesize.library.SynthesizeConfig;
import com.zenvivo.customSynthesize.library.SynthesizeListener;
import com.zenvivo.customSynthesize.library.model.AudioChunk;
import com.zenvivo.customSynthesize.library.model.AudioResult;
import com.zenvivo.recognize.library.h.ErrorInfo;
import com.zenvivo.customSynthesize.library.model.Timestamp;
import com.zenvivo.customSynthesize.library.engine.SynthesizeChannel;
import com.zenvivo.customSynthesize.library.session.RequestManager;
import com.zenvivo.customSynthesize.library.util.LogUtils;
import com.zenvivo.customSynthesize.library.util.SynthesizeDataManager;
import com.zenvivo.customSynthesize.library.util.TextSplitter;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Use MediaPlayer to play audio chunks.
 */
public class SpeechPlayer {

    /**
     * Lazily created by the synchronized getInstance, so all callers share one player and one set
     * of playback state.
     */
    private static SpeechPlayer instance;

    private SynthesizeListener listener;

    private boolean ready = true;
    private boolean speaking;
    private boolean paused;
    private boolean enabled = true;

    /**
     * 1-based number of the file now playing; it is also used as index audioOrder - 1 into
     * resultList.
     */
    private int audioOrder;
    /**
     * Number of files expected. The completion listener stops after audioOrder exceeds it, and
     * setAudioCount can raise it while playback runs.
     */
    private int audioCount;
    /**
     * Used only by startDefaultTimeout, which turns it into 15000 ms.
     */
    private int timeoutSeconds = 15;
    /**
     * True while the completion listener is polling for a file that has not been written yet;
     * stopSpeaking and startSpeaking cancel the poll only when it is set.
     */
    private boolean waitingForAudio;

    // audio progress
    private int lastPlayedMs = 0;               // 记录上次保存的进度
    protected int textOffset = 0;               // 原始文本的起始偏移 短文本为0 长文本随着分段任务累加
    /**
     * Text span of the file now playing, built by notifyProgressChange. getPlayedMs,
     * updateProgress and the completion listener read its text length to estimate segment time.
     */
    protected volatile Timestamp currentSegment = null;
    /**
     * One AudioResult per file, in play order; notifyProgressChange reads entry audioOrder - 1, so
     * the entry must exist before its file starts.
     */
    protected volatile List<AudioResult> resultList = new CopyOnWriteArrayList<>();
    /**
     * Last percentage actually posted; sendProgress drops any lower value so the listener never
     * sees progress go backwards.
     */
    protected float lastProgressPercentage;
    /**
     * Estimated milliseconds of all finished segments, at 200 ms per character; for example,
     * finished segments of 10 and 15 characters give 5000.
     */
    int totalDuration = 0;

    /**
     * Each task/timer pair is created together and cancelled together by its matching cancel or
     * stop method, so a null timer means the task is not running.
     */
    private TimerTask progressTask;
    private Timer progressTimer;
    private TimerTask queryTask;
    private Timer queryTimer;
    private TimerTask timeoutTask;
    private Timer timeoutTimer;
    private MediaPlayer mediaPlayer;

    /**
     * Runs on the main looper so listener callbacks reach the UI thread no matter which timer or
     * player thread posted them; message codes 0 to 8 map to finish, stop, resume, start, pause,
     * sentence, error, audio chunk and progress.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // onFinish
                    if (listener != null) {
                        listener.onFinish();
                    }
                    break;

                case 1: // onStop
                    if (listener != null) {
                        listener.onStop();
                    }
                    break;

                case 2: // onResume
                    if (listener != null) {
                        listener.onResume();
                    }
                    break;

                case 3: // onStart
                    if (listener != null) {
                        listener.onStart();
                    }
                    break;

                case 4: // onPause
                    if (listener != null) {
                        listener.onPause();
                    }
                    break;

                case 5: // onSentence
                    if (listener != null) {
                        String text = (String) msg.obj;
                        listener.onSentence(text);
                    }
                    break;

                case 6: // onError
                    if (listener != null) {
                        ErrorInfo error = (ErrorInfo) msg.obj;
                        listener.onError(error.getCode(), error.getMessage());
                    }
                    break;

                case 7: // onResult
                    if (listener != null) {
                        AudioChunk chunk = (AudioChunk) msg.obj;
                        listener.onAudioChunk(chunk);
                    }
                    break;
                // Progress message: obj carries the segment Timestamp and the bundle carries the
                // percentage, as built by sendProgress.
                case 8:
                    if (listener != null) {
                        LogUtils.verbose("发送msg--》 MSG_SPEAK_CHANGE");
                        Timestamp time = (Timestamp) msg.obj;
                        float progressPercentage = msg.getData().getFloat("progressPercentage", 0.0f);
                        if (time != null) {
                            listener.onPlayProgress(progressPercentage, time.getStartTime(), time.getEndTime(), time.getText());
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Runs each time a file finishes: it books the finished segment into totalDuration, then plays
     * the next file, waits for it, or finishes the whole run.
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // This locks the SpeechPlayer, so it serializes with SpeechPlayer's synchronized
            // methods and the polling task.
            synchronized (SpeechPlayer.this) {
                // Computed before totalDuration grows below, so it covers only segments finished
                // before this one; e.g. totalDuration 3000 with a 50-character original text gives
                // 3000 / 10000 = 0.3.
                float progressPercentage = (totalDuration * 1.0f) / ( RequestManager.getInstance().getOriginalText().length() * 200);
                LogUtils.verboseWithLabel("totalDuration->" + totalDuration, "lastMs ->" +lastPlayedMs);
                if (progressPercentage == 0f) {
                    LogUtils.info(Log.getStackTraceString(new Throwable()));
                    LogUtils.info("progressPercentage == 0 --> totalDuration = " + totalDuration);
                }

                LogUtils.info("播放结束 packageOrder:" + audioOrder);
                LogUtils.info("播放结束 audioCount:" + audioCount);
                if (currentSegment != null) {
                    LogUtils.infoWithLabel("播放结束 packageOrder:" + audioOrder, "播放 非流式播放器");
                    LogUtils.infoWithLabel("播放结束 audioCount:" + audioCount, "播放 非流式播放器");
                    LogUtils.infoWithLabel("播放结束 lastTimestamp:" + currentSegment.getText(), "播放 非流式播放器");
                    // Adds the finished segment's estimate; a 12-character segment adds 2400 ms.
                    totalDuration += currentSegment.getText().length() * 200;
                    if (totalDuration == 0) {
                        LogUtils.info(Log.getStackTraceString(new Throwable()));
                        LogUtils.info("totalDuration == 0 --> totalDuration = " + totalDuration);
                    }
                    // The progress timer is stopped here so startProgressTimer below, which does
                    // nothing while a timer exists, can start a fresh one for the next file.
                    stopProgressTimer();
                    sendProgress(currentSegment, progressPercentage);
                }
                // audioOrder now names the next file; a value above audioCount means the run is
                // complete.
                audioOrder++;
                LogUtils.errorWithLabel("播放结束 onCompletionListener audioOrder++ -> "+audioOrder,"播放 非流式播放器");
                if (audioOrder <= audioCount) {
                    LogUtils.errorWithLabel("播放结束 audioCount - audioOrder:"+ (audioCount - audioOrder),"播放 非流式播放器");
                    // Fires when two files remain after the one about to play; e.g. with
                    // audioCount 5, finishing file 2 makes audioOrder 3 and 5 - 3 = 2, so the next
                    // part of the text is requested while the split is not finished.
                    if ((audioCount - audioOrder) == 2) {
                        // Request the next part of the text while it is not fully split yet
                        if (!TextSplitter.getInstance().isFinished()) {
                            RequestManager.getInstance().sendRequest(SynthesizeChannel.NON_STREAMING, RequestManager.getInstance().getOriginalText(),
                                    RequestManager.getInstance().getTaskId(), true);
                        }
                    }
                    // The file may not exist yet if synthesis of this part is still in progress;
                    // the else branch handles that by polling.
                    File file = SynthesizeDataManager.getInstance().getAudioFile(audioOrder);
                    LogUtils.error(" audioFile.exists -> "+file.exists());
                    if (file.exists()) {
                        try {
                            // reset is needed before setDataSource because the player still holds
                            // the finished file.
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(file.getAbsolutePath());
                            mediaPlayer.prepare();
                            LogUtils.debugWithLabel("prepare onCompletionListener", "播放 非流式播放器");
                            // setPlaybackParams exists only from API 23. An
                            // IllegalArgumentException there aborts with error -2000, and
                            // sendError resets the state.
                            if (Build.VERSION.SDK_INT >= 23) {
                                try {
                                    mediaPlayer.setPlaybackParams(SynthesizeConfig.getInstance().getPlaybackParams());
                                } catch (IllegalArgumentException e) {
                                    sendError(-2000, "部分手机倍速设置错误异常");
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                LogUtils.infoWithLabel("onCompletionListener PlaySpeed -> " + mediaPlayer.getPlaybackParams().getSpeed(), "播放 非流式播放器");
                            }

                            LogUtils.verboseWithLabel("onCompletionListener isPaused -> " + paused, "播放 进度变化");
                            // The file is started and then paused at once when a pause was
                            // requested, so it stays prepared at position 0 and the progress timer
                            // still runs.
                            mediaPlayer.start();
                            startProgressTimer();
                            // Builds the new currentSegment from resultList and advances
                            // textOffset, then posts progress with the same pre-computed
                            // percentage.
                            notifyProgressChange(progressPercentage);
                            LogUtils.debugWithLabel("播放 -> " + file.getAbsolutePath(), "播放 非流式播放器");
                            if (paused) {
                                mediaPlayer.pause();
                                LogUtils.verboseWithLabel("realQueryTask mediaPlayer.pause(); -> " + paused, "播放 进度变化");
                            }
                        } catch (IOException e) {
                            sendError(-2202, "音频流错误");
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            // A NullPointerException here ends the run through stopSpeaking
                            // instead of reporting an error.
                            stopSpeaking();
                            e.printStackTrace();
                        }
                    } else {
                        // The polling task picks up this audioOrder's file once it appears, and
                        // the 30000 ms timeout reports error -2106 if it never does.
                        waitingForAudio = true;
                        startTimeout(30000);
                        LogUtils.info("音频文件不存在，开启超时计时391");
                        startQueryTask();
                    }
                } else {
                    // After the last chunk the player is released and the files are deleted.
                    // Message 0 is delivered by the handler as onFinish.
                    audioCount = 0;
                    // Resets the counters so a later startSpeaking begins from file 1 with zero
                    // offsets.
                    audioOrder = 1;
                    speaking = false;
                    paused = false;
                    currentSegment = null;
                    lastPlayedMs = 0;
                    textOffset = 0;
                    totalDuration = 0;
                    // The player is released and nulled here, so the next startSpeaking creates a
                    // new one and registers this listener again.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    // 清理合成的音频文件
                    SynthesizeDataManager.getInstance().deleteAudioFiles();
                    uiHandler.sendEmptyMessage(0);
                }
            }
        }
    };

    public static synchronized SpeechPlayer getInstance() {
        if (instance == null) instance = new SpeechPlayer();
        return instance;
    }

    private SpeechPlayer() {

    }

    /**
     * Polls every 500 ms for the file of the current audioOrder. When the file appears, it cancels
     * the timeout, prepares and starts the file the same way the completion listener does, and
     * then cancels itself.
     */
    private void startQueryTask() {
        // The file is fixed when polling starts; a later change of audioOrder does not change
        // which file this task waits for.
        File audioFile = SynthesizeDataManager.getInstance().getAudioFile(audioOrder);

        cancelQueryTask();
        LogUtils.info("  如果之前有计时，先停掉，停止超时计时424");
        queryTimer = new Timer();
        queryTask = new TimerTask() {
            public void run() {
                synchronized (SpeechPlayer.this) {
                // A run already queued after cancelQueryTask replaced or cleared queryTask sees a
                // different task and returns, so a stale poll never touches the player.
                if (queryTask != this) {
                    return;
                }
                // While the file is missing, each tick does nothing but log, leaving the timeout
                // running.
                if (audioFile.exists()) {
                    cancelTimeoutTask();
                    LogUtils.info("查询到文件，停止超时计时424");
                    waitingForAudio = false;
                    float progressPercentage = (totalDuration * 1.0f) / (RequestManager.getInstance().getOriginalText().length() * 200);
                    if (progressPercentage == 0f) {
                        LogUtils.info(Log.getStackTraceString(new Throwable()));
                        LogUtils.info("progressPercentage == 0 --> ss 414");
                        LogUtils.info("progressPercentage == 0 --> totalDuration = " + totalDuration);
                    }

                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                        mediaPlayer.prepare();
                        LogUtils.debugWithLabel("realQueryTask.prepare", "播放 非流式播放器");
                        LogUtils.debugWithLabel("realQueryTask.isPaused -> " + paused, "播放 非流式播放器");
                        if (Build.VERSION.SDK_INT >= 23) {
                            try {
                                mediaPlayer.setPlaybackParams(SynthesizeConfig.getInstance().getPlaybackParams());
                            } catch (IllegalArgumentException e) {
                                sendError(-2000, "部分手机倍速设置错误异常");
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The file is started only when not paused, while the pause call below
                        // also covers the paused case.
                        if (!paused) {
                            mediaPlayer.start();
                        }

                        startProgressTimer();
                        notifyProgressChange(progressPercentage);
                        LogUtils.debugWithLabel("播放 -> " + audioFile.getAbsolutePath(), "播放 非流式播放器");
                        if (paused) {
                            mediaPlayer.pause();
                            LogUtils.verboseWithLabel("realQueryTask mediaPlayer.pause(); -> " + paused, "播放 进度变化");
                        }
                    } catch (IOException e) {
                        sendError(-2202, "音频流错误");
                        e.printStackTrace();
                    }
                    // Called from inside the task under the same lock, which is reentrant;
                    // cancelling a java.util.Timer from its own task lets the current run finish
                    // and stops later ones.
                    cancelQueryTask();
                } else {
                    LogUtils.info("不断查询，判断音频数据是否返回,如果沒有，不會停止超时计时");
                }
                }
            }
        };
        // The first check runs at once, and later checks follow every 500 ms.
        queryTimer.schedule(queryTask, 0, 500);
    }

    private synchronized void cancelQueryTask() {
        if (queryTask != null) {
            queryTask.cancel();
            queryTask = null;
        }
        if (queryTimer != null) {
            queryTimer.cancel();
            queryTimer = null;
        }
    }

    // 计算播放百分比
    private void updateProgress() {
        // Skips ticks while paused or before startSpeaking sets speaking, so a tick does not
        // overwrite the saved progress.
        if (!speaking) {
            return;
        }

        // getPlayedMs returns -1 when the player is not playing or the estimate fails, and the
        // tick is skipped.
        int ms = getPlayedMs();
        if (ms == -1) {
            LogUtils.verboseWithLabel("updateProgress -> ms return ", "播放 进度变化");
            return;
        }

        // Whole-text position in estimated ms: finished segments plus the share of the current
        // one; e.g. totalDuration 4000 plus 600 gives 4600.
        int updatedMs = ms + totalDuration;

        LogUtils.verboseWithLabel("updateProgress -> ms " + updatedMs, "294 updateProgress ->totalDuration " + totalDuration);
        // When the computed position falls behind the saved one, the saved value creeps forward by
        // one timer period instead of jumping back. It is capped at the end of the current
        // segment; e.g. totalDuration 2000 with a 10-character segment caps it at 4000.
        if (updatedMs < lastPlayedMs) {
            // 全局记录播放进度， 缓解百分比抖动
            lastPlayedMs += SynthesizeConfig.getInstance().getVolume();
            int limit = totalDuration + currentSegment.getText().length() * 200;
            if (lastPlayedMs > limit) {
                lastPlayedMs = limit;
                LogUtils.verboseWithLabel("updateProgress -> lastMs "+lastPlayedMs,"300 updateProgress ->limit " + limit);
            }
        } else {
            lastPlayedMs = updatedMs;
            LogUtils.verboseWithLabel("updateProgress -> lastMs "+lastPlayedMs,"304 updateProgress ->ms " + updatedMs);
        }
        // Percentage of the whole original text; e.g. lastPlayedMs 4600 over a 46-character text
        // (9200 ms) gives 0.5.
        float progressPercentage = (lastPlayedMs * 1.0f) / (RequestManager.getInstance().getOriginalText().length() * 200);
        LogUtils.verboseWithLabel("lastMs -> " + lastPlayedMs, "播放 进度变化 progressPercentage");
        if (progressPercentage == 0f) {
            LogUtils.info(Log.getStackTraceString(new Throwable()));
        }
        LogUtils.verboseWithLabel("updateProgress progressPercentage -> " + progressPercentage, "播放 进度变化 progressPercentage ");
        // An infinite result comes from an empty original text, where the divisor is 0, and such a
        // tick is dropped.
        if (progressPercentage == Double.POSITIVE_INFINITY) {
            LogUtils.verboseWithLabel("updateProgress lastMs -> " + lastPlayedMs, "播放 进度变化 progressPercentage");
            LogUtils.verboseWithLabel("updateProgress RequestManager.getInstance().getCurrOriginalText().length()-> " + RequestManager.getInstance().getOriginalText().length(), "播放 进度变化 progressPercentage");
            return;

        }
        sendProgress(currentSegment, progressPercentage);
    }

    /**
     * Stops all three timers and zeroes the counters, flags and offsets; unlike stopSpeaking, it
     * leaves the MediaPlayer and the audio files untouched.
     */
    private synchronized void resetState() {
        cancelTimeoutTask();
        LogUtils.info("发送错误信息重置，停止超时计时551");
        cancelQueryTask();
        stopProgressTimer();
        waitingForAudio = false;
        audioCount = 0;
        audioOrder = 1;
        speaking = false;
        paused = false;
        LogUtils.verboseWithLabel("cleanState isPaused = false -> " + paused, "播放 进度变化");
        SynthesizeChannel.busy = false; // 任务失败或者被中断时，重置SynthesizeChannel的忙闲标识
        currentSegment = null;// 合成错误时重置
        lastPlayedMs = 0;// 合成错误时重置
        textOffset = 0;// 合成错误时重置
        totalDuration = 0;
        LogUtils.verboseWithLabel("lastMs ->cleanState ","重置lastMs");
        lastProgressPercentage = 0f;// 合成错误时重置进度

        if (SynthesizeConfig.getInstance().isStreaming()) {
            LogUtils.info("播放结束 cleanState:" + Log.getStackTraceString(new Throwable("cleanState")));
        }

    }

    /**
     * Only one timeout can be pending, because starting a new one cancels the previous one. When
     * it fires, it stops polling, cancels pending requests and reports -2106, and sendError then
     * resets the state.
     */
    private void startTimeout(long delayMs) {
        cancelTimeoutTask();
        LogUtils.error("开始超时计时");
        timeoutTimer = new Timer();
        timeoutTask = new TimerTask() {
            public void run() {
                LogUtils.error("合成超时");
                cancelQueryTask();
                SynthesizeChannel.cancelRequests();
                sendError(-2106, "网络请求超时");
            }
        };
        timeoutTimer.schedule(timeoutTask, delayMs);
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Applies only while actively speaking. speaking becomes false so updateProgress ticks stop
     * changing progress, and paused makes the completion listener and polling task hold the next
     * file paused.
     */
    public synchronized void pauseSpeaking() {
        if (speaking && !paused) {
            speaking = false;
            paused = true;
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                // Message 4 is delivered by the handler as onPause, and only when a player exists.
                uiHandler.sendEmptyMessage(4);
            }
        }
    }

    /**
     * Does nothing while a timer exists, so callers restarting progress for a new file must call
     * stopProgressTimer first.
     */
    void startProgressTimer() {
        if (progressTimer != null) {
            return;
        }
        progressTimer = new Timer();
        progressTask = new TimerTask() {
            public void run() {
                updateProgress();
            }
        };
        // The period is read from SynthesizeConfig.getVolume(), and updateProgress adds the same
        // value when it creeps forward; java.util.Timer rejects a period of 0 or less.
        long interval = SynthesizeConfig.getInstance().getVolume();
        progressTimer.scheduleAtFixedRate(progressTask, 0, interval);
    }

    public void startDefaultTimeout() {
        startTimeout(timeoutSeconds * 1000);
    }

    /**
     * Synchronized, so a stop from the completion listener or the polling task cannot interleave
     * with one from another thread.
     */
    synchronized void stopProgressTimer() {
        if (progressTask != null) {
            LogUtils.debugWithLabel("停止进度条变化任务", "播放 进度变化");
            progressTask.cancel();
            progressTask = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * If neither speaking nor paused, only resetState runs. Otherwise the state is reset inline,
     * the player is released, the files are deleted, and message 1 is delivered as onStop.
     */
    public synchronized void stopSpeaking() {
        // The timeout is cancelled first, so it cannot fire an error into a run that is being
        // stopped.
        cancelTimeoutTask();
        LogUtils.info("停止播放，停止超时计时519");
        if (waitingForAudio) {
            cancelQueryTask();
            waitingForAudio = false;
        }
        // Message 1 (onStop) is posted and the files are deleted only when a player exists;
        // stopping with a null player just zeroes the state.
        if (speaking || paused) {
            stopProgressTimer();
            audioCount = 0;
            audioOrder = 1;
            speaking = false;
            paused = false;
            SynthesizeChannel.busy = false;// 任务失败或者被中断时，重置SynthesizeChannel的忙闲标识
            currentSegment = null;// 合成错误时重置
            lastPlayedMs = 0;// 合成错误时重置
            textOffset = 0;// 合成错误时重置
            totalDuration = 0;
            LogUtils.verboseWithLabel("lastMs ->stopSpeaking ", "重置lastMs");
            lastProgressPercentage = 0f;// 合成错误时重置进度
            if (SynthesizeConfig.getInstance().isStreaming()) {
                LogUtils.info("播放结束 cleanState:" + Log.getStackTraceString(new Throwable("cleanState")));
            }
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                LogUtils.info("播放结束 " + " mediaPlayer.stop()");
                mediaPlayer.release();
                mediaPlayer = null;
                // 清理合成的音频文件
                SynthesizeDataManager.getInstance().deleteAudioFiles();
                uiHandler.sendEmptyMessage(1);
            }
        } else {
            resetState();
        }
    }

    public void cancelTimeoutTask() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * The error is posted before resetState runs, and resetState also clears
     * SynthesizeChannel.busy; the player and the files are not released here.
     */
    public void sendError(int code, String message) {
        ErrorInfo error = new ErrorInfo();
        error.setCode(code);
        error.setMessage(message);
        LogUtils.info("发送错误信息重置，code ->"+code+message);
        // Synthesize error.
        Message msg = Message.obtain();
        msg.what = 6;
        msg.obj = error;
        uiHandler.sendMessage(msg);

        // Update state.
        resetState();
    }

    public void setListener(SynthesizeListener listener) {
        this.listener = listener;
    }

    /**
     * Posts message 7, which the handler delivers through onAudioChunk.
     */
    public void sendResult(AudioChunk result) {
        Message msg = Message.obtain();
        msg.what = 7;
        msg.obj = result;
        uiHandler.sendMessage(msg);
    }

    /**
     * Appends in arrival order; notifyProgressChange relies on entry n - 1 belonging to file n.
     */
    public void addResult(AudioResult result) {
        resultList.add(result);
        LogUtils.debugWithLabel("addResultItem -> addResultItem " + resultList, "addResultItem");
    }

    /**
     * Posts a progress message only when the value does not drop below the last one sent and is
     * not infinite. For example, with a last value of 0.4, a new 0.35 is dropped and 0.45 is sent.
     */
    public void sendProgress(Timestamp time, float progressPercentage) {
        LogUtils.verboseWithLabel("sendSpeakProcess lastProgressPercentage -> " + lastProgressPercentage, "播放 进度变化");
        LogUtils.verboseWithLabel("sendSpeakProcess progressPercentage -> " + progressPercentage, "播放 进度变化");
        if (lastProgressPercentage > progressPercentage || progressPercentage == Double.POSITIVE_INFINITY) {
            LogUtils.verboseWithLabel("sendSpeakProcess lastProgressPercentage > progressPercentage, lastProgressPercentage -> " + lastProgressPercentage
                    + ", progressPercentage -> " + progressPercentage, "播放 进度变化");
        } else {
            // With a null segment nothing is posted and lastProgressPercentage keeps its old
            // value.
            if (time == null) {
                LogUtils.verbose("sendSpeakProcess time == null return");
                return;
            }
            LogUtils.verboseWithLabel("sendSpeakProcess progressPercentage -> " + progressPercentage, "播放 进度变化");
            LogUtils.verbose("sendSpeakProcess time.text -> " + time.getText());
            Message msg = Message.obtain();
            msg.what = 8;
            msg.obj = time;
            msg.getData().putFloat("progressPercentage", progressPercentage);
            // Stored only when a message is actually posted, so dropped values never raise the
            // floor.
            lastProgressPercentage = progressPercentage;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Posts message 5, which the handler delivers through onSentence.
     */
    public void sendSpeakText(String text) {
        Message msg = Message.obtain();
        msg.what = 5;
        msg.obj = text;
        uiHandler.sendMessage(msg);
    }

    /**
     * 清除合成结果列表
     */
    public void clearResults() {
        LogUtils.debugWithLabel("clearResult -> clearResult " + resultList, "clearResult");
        resultList.clear();
    }

    /**
     * Turns the AudioResult of the current file into a Timestamp over the original text, stores it
     * as currentSegment and posts it as progress.
     */
    void notifyProgressChange(float progressPercentage) {
        Timestamp time;
        LogUtils.debugWithLabel("speakChange -> mResultList " + resultList, "播放 进度变化");
        LogUtils.debugWithLabel("speakChange -> audioOrder " + audioOrder, "播放 进度变化");
        // This check only logs; the get below still runs and throws if resultList has no entry for
        // the current file.
        if (resultList.size() <= (audioOrder - 1) && SynthesizeConfig.getInstance().isStreaming()) {
            LogUtils.debugWithLabel("speakChange -> mResultList.size() <= (audioOrder - 1) ", "播放 进度变化");
            LogUtils.debugWithLabel("speakChange " + Log.getStackTraceString(new Throwable("speakChange")), "播放 进度变化");
        }
        AudioResult audioResult = resultList.get(audioOrder - 1);
        String text = audioResult.getTimestamps().getText();
        LogUtils.debugWithLabel("speakChange -> rawResult " + audioResult, "播放 进度变化");
        LogUtils.debugWithLabel("speakChange -> text " + text, "播放 进度变化");
        LogUtils.debugWithLabel("speakChange -> text len " + text.length(), "播放 进度变化");
        // Arguments are evaluated left to right, so the start is the old offset and textOffset is
        // advanced in the same expression; e.g. offset 12 and an 8-character text give span 12 to
        // 20, leaving textOffset at 20.
        time = new Timestamp(textOffset, textOffset = textOffset + text.length(), text);
        currentSegment = time;

        sendProgress(time, progressPercentage);
    }

    /**
     * Starts a run of count files from file 1. Unlike later files, a missing first file is
     * reported at once as -2202 rather than polled for. textOffset and totalDuration are not reset
     * here, so they rely on a finish, stop or error path having zeroed them.
     */
    public void startSpeaking(int count) {
        if (waitingForAudio) {
            cancelQueryTask();
        waitingForAudio = false;
    }

    // The completion listener is registered only when the player is created; a reused player keeps
    // it and is reset.
    if(mediaPlayer==null){
        mediaPlayer=new MediaPlayer();
        mediaPlayer.setOnCompletionListener(completionListener);
    }else

    {
        mediaPlayer.reset();
    }

    audioCount =count;
        audioOrder=1;
        paused=false;
        lastProgressPercentage=0.0f;
    File audioFile=SynthesizeDataManager.getInstance().getAudioFile(audioOrder);
        LogUtils.info("audioFile:"+audioFile.getAbsolutePath());
        LogUtils.info("audioFile:"+audioFile.exists());
        if(audioFile.exists()){
    try{
        mediaPlayer.setDataSource(audioFile.getAbsolutePath());
        mediaPlayer.prepare();
        if(Build.VERSION.SDK_INT>=23){
            try {
                mediaPlayer.setPlaybackParams(SynthesizeConfig.getInstance().getPlaybackParams());
            } catch (IllegalArgumentException e) {
                sendError(-2000, "部分手机倍速设置错误异常");
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mediaPlayer.start();
        // Sets currentSegment before the progress timer starts, because ticks and getPlayedMs read
        // its text length.
        notifyProgressChange(0f);
        startProgressTimer();
        if (paused) {
            mediaPlayer.pause();
            LogUtils.verboseWithLabel("startSpeaking mediaPlayer.pause(); -> " + paused, "播放 进度变化");
        }
        // Set only after a successful start, so updateProgress ignores the immediate first tick
        // fired before this line.
        speaking=true;
        // Message 3 is delivered by the handler as onStart.
        uiHandler.sendEmptyMessage(3);
    }catch(
    IOException e)

    {
        sendError(-2202, "音频流错误");
        e.printStackTrace();
    }
}else

    {
        sendError(-2202, "音频流错误");
    }
}

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Lets the expected file count change while playing, for example after more text is split off;
     * the completion listener compares audioOrder against it.
     */
    public void setAudioCount(int count) {
        audioCount = count;
    }

    /**
     * 获取当前播放进度
     *
     * @return 进度
     */
    protected int getPlayedMs() {
        // Returns -1 when there is no player or it is not playing, which updateProgress treats as
        // a skipped tick.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            int ms = 0;
            try {
                // The position within the file is scaled onto the segment's character estimate;
                // e.g. 1500 of 3000 ms over a 10-character segment gives 0.5 × 2000 = 1000.
                float playProcess = (mediaPlayer.getCurrentPosition() * 1.0f) / mediaPlayer.getDuration();
                ms = (int) (playProcess * (currentSegment.getText().length() * 200));
            } catch (Exception e) {
                e.printStackTrace();
                // A failure such as a null currentSegment is reported as -1 rather than thrown
                // into the timer thread.
                return -1;
            }
            return ms;
        } else {
            return -1;
        }
    }
}
