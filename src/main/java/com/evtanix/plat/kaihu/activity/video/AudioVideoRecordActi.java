/*
 * Drives a recording screen that first plays a bundled prompt clip, then lets the user start
 * camera recording while the audio file named in the video params plays. The player's completion
 * callback moves the flow on. After the prompt it turns the button into a start button. After the
 * recorded audio it starts the TimerHandler loops that sample microphone amplitude every 200 ms
 * and, after five one-second checks, hand the result to checkDbValid. playStage tells onCompletion
 * which clip just ended, and the base class's releaseRecorder clears every pending timer message
 * when recording stops.
 */
package com.evtanix.plat.kaihu.activity.video;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.i.Logger;
import com.evtanix.plat.kaihu.model.SingleVideoParams;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 录制视频的同时播放音频，并检测录制音量的Activity
 */
public class AudioVideoRecordActi extends BaseVideoRecordActi implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = AudioVideoRecordActi.class.getSimpleName();
    /**
     * Static, so the threshold is shared by every instance; the base class's checkDbValid reads it
     * through getMinValidDbTimes.
     */
    private static int minValidDbTimes = 0;

    /**
     * 0 while the pre-recording prompt plays, 1 while the recorded audio plays during recording;
     * only onCompletion reads it.
     */
    private int playStage;
    private MediaPlayer mediaPlayer;

    /**
     * The params travel as a string under the videoParam key, the same key the base initView reads
     * and hands to SingleVideoParams.parse.
     */
    public static Intent createIntent(Context context, SingleVideoParams videoParams) {
        Intent intent = new Intent(context, AudioVideoRecordActi.class);
        intent.putExtra("videoParam", videoParams.toString());
        return intent;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        Logger.log(TAG, "onCreate");
        // super.initView has already run setRecordState(0) and started the prompt; the handler is
        // first needed by state 1 and by stage-1 completion, both later.
        timerHandler = new TimerHandler();
        // Runs after super.initView so videoParams is already parsed.
        fillRecordInfo();
    }

    //设置播放音频的音量
    private void setMaxVolume() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxV = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentV = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The volume is only raised, never lowered; flag 0 asks for no volume UI.
        if (currentV < maxV) {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, maxV, 0);
        }
    }

    //播放raw中的资源
    private void startResourcePlayback(int rawId, int playStage) {
        // Stored before the player starts so the completion callback sees the right stage.
        this.playStage = playStage;
        // MediaPlayer.create returns an already prepared player, or null on failure; a null player
        // fails inside startPlayer's try, which ends the recording and frees the record button.
        mediaPlayer = MediaPlayer.create(that, rawId);
        startPlayer();
        if (mediaPlayer == null) {
            recordButton.setEnabled(true);
        }
    }

    //播放参数中指定的音频
    private void playRecordedAudio(int playStage) {
        this.playStage = playStage;
        String recordPath = videoParams.audioPath;
        Logger.log(TAG, "mAudioPath=" + recordPath);
        // hasAudioPath shows its own toast when the path is missing; then no player starts and no
        // stage-1 completion follows.
        if (hasAudioPath()) {
            FileInputStream stream = null;
            try {
                // Drops any earlier player, such as the stage-0 prompt player, before building a
                // new one.
                releasePlayer();
                mediaPlayer = new MediaPlayer();
                stream = new FileInputStream(recordPath);
                Logger.log(TAG, "file.size " + stream.available() / 1024 + "kb");
                mediaPlayer.setDataSource(stream.getFD());
                mediaPlayer.prepare();
                startPlayer();
            } catch (Exception e) {
                e.printStackTrace();
                toast(R.string.audio_play_fail);
                // A failure in opening, preparing or starting ends the recording, and the
                // overridden stopRecording also releases this player.
                stopRecording();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    //开始播放
    private void startPlayer() {
        try {
            // Listeners go on before start so this clip's completion and errors reach onCompletion
            // and onError.
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            toast(R.string.audio_play_fail);
            stopRecording();
        }
    }

    //检查录制路径是否存在
    private boolean hasAudioPath() {
        boolean has = true;
        if (videoParams == null || TextUtils.isEmpty(videoParams.audioPath)) {
            has = false;
            toast(R.string.audio_not_found);
        }
        return has;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_record) {
            // Disabled first so a second tap cannot start or stop twice; onCompletion enables it
            // again.
            recordButton.setEnabled(false);
            if (recording) {
                // A tap during recording ends it at once, skipping the five-second countdown.
                checkDbValid();
            } else {
                // State 1 is entered only when the recorder started; on failure the base class
                // shows an error dialog.
                if (startRecording()) {
                    setRecordState(1);
                }
            }
            onEventWithQsName("g_click_spjz_dxsp_btn_kslz");
        }
    }

    /**
     * 返回最少的有效音量次数
     */
    @Override
    protected int getMinValidDbTimes() {
        // With the value 0, checkDbValid passes for any count, since validDbTimes starts at 0 and
        // only grows.
        return minValidDbTimes;
    }

    //释放播放的资源
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Nulled so later calls from stopRecording or playRecordedAudio do nothing.
            mediaPlayer = null;
            Logger.log(TAG, "releasePlayer");
        }
    }

    @Override
    void stopRecording() {
        // The base releases the recorder and clears timer messages first; any playing audio then
        // stops with it.
        super.stopRecording();
        releasePlayer();
    }


    @Override
    void setRecordState(int state) {
        super.setRecordState(state);
        // Entered at start and again from the too-quiet dialog's retry; the button stays disabled
        // until the prompt finishes.
        if (state == 0) {
            recordButton.setBackgroundResource(R.drawable.record_video_icon_start);
            recordButton.setEnabled(false);
            recordInfoView.setTextColor(getResources().getColor(R.color.a5a4a2));
            findViewById(R.id.sound_tag).setVisibility(View.VISIBLE);
            setMaxVolume();
            startResourcePlayback(R.raw.befor_record, 0);
        } else if (state == 1) {
            // Counters reset so a retry does not add to the previous attempt's seconds or loud
            // samples.
            recordSeconds = 0;
            validDbTimes = 0;
            recording = true;
            recordButton.setEnabled(false);
            recordButton.setBackgroundResource(R.drawable.record_video_icon_stop);
            recordInfoView.setTextColor(getResources().getColor(R.color.white));
            // First clock tick one second later; each message 0 reschedules itself.
            timerHandler.sendEmptyMessageDelayed(0, 1000);
            playRecordedAudio(1);
        }
    }

    //填充录音内容
    private void fillRecordInfo() {
        if (videoParams != null && videoParams.recordTexts != null) {
            recordInfoView.setText("");
            for (String info : videoParams.recordTexts) {
                // Lines are trimmed and joined with no separator; the text is cleared first so a
                // repeated call does not append twice.
                recordInfoView.append(info.trim());
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playStage == 0) {
            recordButton.setEnabled(true);
            recordButton.setBackgroundResource(R.drawable.sha_blue_oval);
            recordButton.setText(R.string.start);
        } else if (playStage == 1) {
            recordButton.setEnabled(true);
            // checkCount restarts at 0, so message 2 fires at 1 s through 5 s after the audio ends
            // before checkDbValid runs, while message 1 samples amplitude about 25 times.
            checkCount = 0;
            timerHandler.sendEmptyMessageDelayed(2, 1000);
            timerHandler.sendEmptyMessageDelayed(1, 200);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        toast(R.string.audio_play_fail);
        stopRecording();
        // Returning false reports the error as not handled by this listener.
        return false;
    }

    /**
     * Built in initView with no Looper argument, so it runs on the thread that created it. Message
     * 0 is the one-second clock, 1 the 200 ms amplitude sample, 2 the one-second countdown to the
     * volume check.
     */
    protected class TimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                recordSeconds++;
                updateTimeText();
                sendEmptyMessageDelayed(0, 1000);
            } else if (msg.what == 1) {
                sampleAmplitude();// 每隔一段时间采样音频音量
                sendEmptyMessageDelayed(1, 200);
            } else if (msg.what == 2) {
                checkCount++;
                // The fifth tick runs the check and does not reschedule; loops 0 and 1 end when
                // releaseRecorder clears the handler.
                if (checkCount >= 5) {
                    checkDbValid();// 检测录制音频的音量是否符合要求
                } else {
                    sendEmptyMessageDelayed(2, 1000);
                }
            }
        }
    }
}
