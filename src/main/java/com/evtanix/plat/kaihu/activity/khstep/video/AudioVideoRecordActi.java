/*
 * Plays audio prompts around a video recording and ends the recording on a timer. Status 0 raises
 * the media volume and plays a cached clip before recording. Status 1 resets the counters, starts
 * a one-second tick and plays the file at videoParams.channel. playType is set by each play method
 * and read by onCompletion to pick what happens next. After the in-recording clip ends,
 * TimerHandler runs a five-second countdown that calls verifyDbAndFinish, a 200 ms level check
 * and, when the dB meter is on, a one-shot recognizer reset. Playback errors tear down both the
 * recording and the player.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.model.SingleVideoParams;
import com.evtanix.plat.kaihu.support.VoiceRecognizerMgr;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 音视频开户录制
 */

public class AudioVideoRecordActi extends BaseVideoRecordActi implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * The params are passed as the string from toString() under the key videoParam, not as the
     * object, so the reader of this extra gets that string form.
     */
    public static Intent createIntent(Context context, SingleVideoParams videoInfo) {
        Intent intent = new Intent(context, AudioVideoRecordActi.class);
        intent.putExtra("videoParam", videoInfo.toString());
        return intent;
    }

    private static final String TAG = AudioVideoRecordActi.class.getSimpleName();
    private MediaPlayer mediaPlayer;
    /**
     * 0 means the clip before recording and 1 the prompt during recording. It is written before
     * each playback starts because onCompletion branches on it.
     */
    private int playType;

    @Override
    void updateRecordStatus(int pstatus) {

        super.updateRecordStatus(pstatus);

        // The record button stays disabled until the pre-record clip finishes (onCompletion type
        // 0) or fails to load (the IOException branch in playBeforeRecord), either of which
        // re-enables it.
        if (pstatus == 0) {
            recordButton.setText(getString(R.string.kaihu_record_video_start));
            recordButton.setEnabled(false);
            recordInfoText.setTextColor(getResources().getColor(R.color.kaihu_a5a4a2));
            /**
             * 录制前需播放语音
             */
            CommonUtil.maximizeMediaVolume(this);
            playBeforeRecord(0);
        } else if (pstatus == 1) {
            // Counters from an earlier attempt are cleared before the new take. Message 0 starts
            // the seconds tick, which re-posts itself every second.
            recordSeconds = 0;
            validDbTimes = 0;
            faceHintActive = true;
            recordButton.setEnabled(false);
            recordButton.setText(getString(R.string.kaihu_record_video_ing));
            recordInfoText.setTextColor(getResources().getColor(R.color.white));
            handler.sendEmptyMessageDelayed(0, 1000);
            // The completion of this prompt is what starts the countdown to the automatic end of
            // recording.
            playAudioFile(1);
        }
    }

    /**
     * Returns false and shows a toast when the params are missing or their audio path is empty.
     */
    private boolean checkAudioPath() {
        if (videoParams == null || TextUtils.isEmpty(videoParams.channel)) {
            showToastRes(R.string.kaihu_audio_not_found);
            return false;
        }
        return true;
    }

    /**
     * Joins each serverNodes entry, trimmed, with no separator into the info text; for example ["
     * a", "b "] gives "ab". When serverNodes is null the existing text is left as is. The view is
     * shown only when the text is non-empty, and hidden when there are no params.
     */
    private void updateParamsView() {
        if (videoParams != null) {
            if (videoParams.serverNodes != null) {
                recordInfoText.setText("");
                for (String words : videoParams.serverNodes) {
                    recordInfoText.append(words.trim());
                }
            }
            if (!TextUtils.isEmpty(recordInfoText.getText())) {
                recordInfoText.setVisibility(View.VISIBLE);
            }
            if (dbMeterEnabled) {
                // The expected text is taken from extraOne only when the dB meter is enabled.
                expectedText = videoParams.extraOne;
            }
        } else {
            recordInfoText.setVisibility(View.GONE);
        }
    }

    /**
     * Listeners are registered before start so that completion and error reach this activity. A
     * failure to start tears down the recording as well as the player.
     */
    private void startPlayback() {
        try {
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            showToastRes(R.string.kaihu_audio_play_fail);
            releaseRecording();
        }

    }

    /**
     * The clip is read from the asset cache path. When no path is available the page is closed
     * instead of recording without the prompt.
     */
    private void playBeforeRecord(int type) {
        playType = type;
        String videoPath = AssetCache.getCachedPath(this, "befor_record.amr");
        if (videoPath == null) {
            showToast("音频文件为空");
            finish();
            return;
        } else {
            try {
                mediaPlayer = new MediaPlayer();
                FileInputStream fis = new FileInputStream(AssetCache.getCachedPath(this, "befor_record.amr"));
                try {
                    mediaPlayer.setDataSource(fis.getFD());
                } finally {
                    // MediaPlayer lets the caller close the descriptor once setDataSource returns,
                    // so the stream is closed right away in finally.
                    fis.close();
                }
                mediaPlayer.prepare();
                startPlayback();
            } catch (IOException e) {
                e.printStackTrace();
                // Only IOException is handled here. The button is re-enabled so that recording can
                // still start even though the clip did not play.
                mediaPlayer.release();
                mediaPlayer = null;
                showToastRes(R.string.kaihu_audio_play_fail);
                recordButton.setEnabled(true);
            }
        }

    }

    /**
     * Unlike playBeforeRecord, any Exception here ends the recording, because this prompt plays
     * while recording is in progress.
     */
    private void playAudioFile(int type) {
        playType = type;
        String mAudioPath = videoParams.channel;
        KaiHuLogger.debug(TAG, "mAudioPath=" + mAudioPath);
        if (!checkAudioPath()) {
            return;
        }
        try {
            // Releases the pre-record player before a new one replaces the field, so the old
            // instance is not left open.
            releasePlayer();
            mediaPlayer = new MediaPlayer();
            FileInputStream fis = new FileInputStream(mAudioPath);
            try {
                // Integer division rounds down, so 5000 bytes is logged as 4kb.
                KaiHuLogger.debug(TAG, "file.size " + fis.available() / 1024 + "kb");
                mediaPlayer.setDataSource(fis.getFD());
            } finally {
                fis.close();
            }
            mediaPlayer.prepare();
            startPlayback();
        } catch (Exception e) {
            e.printStackTrace();
            showToastRes(R.string.kaihu_audio_play_fail);
            releaseRecording();
        }
    }

    /**
     * Stop, release and null out, in that order. The null check makes repeated calls do nothing.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            KaiHuLogger.debug(TAG, "releasePlayer");
        }
    }

    @Override
    public void initRecordPage(Bundle savedInstanceState) {
        super.initRecordPage(savedInstanceState);
        KaiHuLogger.debug(TAG, "onCreate");
        // The handler is created here, before any status change posts messages, so messages 0, 1,
        // 2 and 4 reach TimerHandler.
        handler = new TimerHandler();
        updateParamsView();
    }

    /**
     * Minimum count of loud samples required when audio is recorded. When recordAudio is false,
     * getMinValidDbTimes asks for 0.
     */
    private static int dbCheckThreshold = 2;//db检测次数临界值

    @Override
    protected int getMinValidDbTimes() {
        return recordAudio ? dbCheckThreshold : 0;
    }

    @Override
    void releaseRecording() {
        super.releaseRecording();
        releasePlayer();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The button is disabled at once so a second tap cannot act twice. While faceHintActive is
        // set (from status 1) a tap ends the recording; otherwise recording starts only when
        // checkEarphoneConnected returns false.
        if (v.getId() == R.id.iv_record) {
            recordButton.setEnabled(false);
            if (faceHintActive) {
                verifyDbAndFinish();
            } else {
                if (!checkEarphoneConnected()) {
                    startRecording();
                }
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playType == 0) {//录制前
            recordButton.setEnabled(true);
        } else if (playType == 1) {//录制中
            recordButton.setEnabled(true);
            retryCount = 0;
            handler.sendEmptyMessageDelayed(2, 1000);
            handler.sendEmptyMessageDelayed(1, 200);
            if (dbMeterEnabled) {
                handler.sendEmptyMessageDelayed(4, 1000);
            }

        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        showToastRes(R.string.kaihu_audio_play_fail);
        releaseRecording();
        // Returning false makes MediaPlayer also call onCompletion, so the playType branch there
        // runs after this teardown.
        return false;
    }

    /**
     * Messages 0, 1 and 2 each re-post themselves, so they keep looping until the handler's
     * messages are removed; message 4 runs once.
     */
    protected class TimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://录制时间
                    recordSeconds++;
                    updateTimeText();
                    sendEmptyMessageDelayed(0, 1000);
                    break;
                case 1://录音音量
                    checkDbLevel();
                    sendEmptyMessageDelayed(1, 200);
                    break;
                case 2://强制结束
                    // Starting from retryCount 0, the posts at 1 s, 2 s, 3 s and 4 s re-post. The
                    // post at 5 s reaches 5, calls verifyDbAndFinish and stops the loop.
                    retryCount++;
                    if (retryCount >= 5) {//播放完毕后录制5s后结束录制
                        verifyDbAndFinish();
                    } else {
                        sendEmptyMessageDelayed(2, 1000);
                    }
                    break;
                case 4:
                    VoiceRecognizerMgr.getInstance(AudioVideoRecordActi.this).setResetOffsetPending(true);
                    break;
            }
        }
    }
}
