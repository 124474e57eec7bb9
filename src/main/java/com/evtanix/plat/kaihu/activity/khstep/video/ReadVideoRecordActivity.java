/*
 * Read-aloud video witness page. A RecordConfig arrives as a string extra and is parsed into
 * recordInfo. The idle state plays a prompt sound and keeps the button disabled until playback
 * completes. During recording the handler counts seconds down from the maximum, enables stopping
 * once the minimum has elapsed and measures audio level every 200 ms. The text to read is shown
 * with alternating colours.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.khstep.video.media.AudioPlayerHelper;
import com.evtanix.plat.kaihu.model.RecordConfig;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

/**
 * 读句式视频见证
 */
public class ReadVideoRecordActivity extends BaseReadVideoRecordActi implements AudioPlayerHelper.PlayerListener {
    AudioPlayerHelper questionPlayer;
    private int minRecordSec;
    private int maxRecordSec;
    private static final String TAG = ReadVideoRecordActivity.class.getName();

    /**
     * The config travels as its toString form under "videoParam" and is parsed back in
     * initLayoutParams; a null config adds no extra, and the defaults apply.
     */
    public static Intent createIntent(Context context, RecordConfig recordConfig) {
        Intent intent = new Intent(context, ReadVideoRecordActivity.class);
        if (recordConfig != null) {
            intent.putExtra("videoParam", recordConfig.toString());
        }
        return intent;
    }

    /**
     * 为最后追加的一段文本设置前景色
     */
    private void appendColoredSpan(SpannableStringBuilder builder, int color, String tip) {
        int start = builder.length() - tip.length();
        int end = builder.length();
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        builder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    /**
     * 更新提示语
     */
    private void updateTipText() {
        if (recordInfo == null || TextUtils.isEmpty(recordInfo.recordContent)) {
            return;
        }
        SpannableStringBuilder spannableStringBuilder = buildColoredTip(recordInfo.recordContent);
        recordInfoView.setText(spannableStringBuilder);
    }

    /**
     * 索引为奇数时显示红色，偶数显示白色
     */
    private SpannableStringBuilder buildColoredTip(String str) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        final String[] texts = str.split("[|]");
        for (int i = 0; i < texts.length; i++) {
            builder.append(texts[i]);
            if (i % 2 == 1) {
                appendColoredSpan(builder, Color.RED, texts[i]);
            } else {
                appendColoredSpan(builder, Color.WHITE, texts[i]);
            }
        }
        return builder;
    }

    /**
     * Message 0 is the once-per-second countdown, which reschedules only while faceDetecting is
     * true. Message 1 measures the audio level every 200 ms until releaseRecorder removes it.
     */
    protected class PlaybackTickHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    frameCounter--;
                    recordButton.setText(formatStopText(frameCounter));
                    // With maxRecordSec 15 and minRecordSec 5, stopping is enabled once more than
                    // 5 seconds have elapsed, that is when frameCounter is 9 or less.
                    if (maxRecordSec - frameCounter > minRecordSec) {
                        recordButton.showEnabledStyle();
                    } else {
                        recordButton.showDisabledStyle();
                    }
                    // When frameCounter reaches -1 the time limit is over: the audio check runs
                    // and the countdown is not rescheduled.
                    if (frameCounter < 0) {
                        showToast(getString(R.string.kaihu_record_time_more_20, maxRecordSec));
                        checkDbValid();
                        return;
                    }
                    if (faceDetecting) {
                        this.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
                case 1:
                    measureDb();
                    this.sendEmptyMessageDelayed(1, 200);
                    break;
            }
        }
    }

    /**
     * Releases the player and stops both handler loops before the page closes.
     */
    private void finishWithToast(int strId) {
        showToast(getString(strId));
        releaseRecorder();
        finish();
    }

    @Override
    public void initRecordPage(Bundle savedInstanceState) {
        super.initRecordPage(savedInstanceState);
        if (!TextUtils.isEmpty(recordInfo.recordPageTitle)) {
            setMidText(recordInfo.recordPageTitle);
        }
        int min = recordInfo.minRecordTime;
        int max = recordInfo.maxRecordTime;
        if (min < max) {
            minRecordSec = min;
            maxRecordSec = max;
        } else {
            minRecordSec = 5;
            maxRecordSec = 15;
        }
        if (!TextUtils.isEmpty(recordInfo.recordPageTitle)) {
            setMidText(recordInfo.recordPageTitle);
        }
    }

    @Override
    public void showMessage(int strId) {
        KaiHuLogger.debug(TAG, "onMediaPlayErrorToast");
        finishWithToast(strId);
    }

    @Override
    public void onPlayerError(int errorCode) {
        KaiHuLogger.debug(TAG, "onMediaError " + errorCode);
        finishWithToast(R.string.kaihu_audio_play_fail);
    }

    @Override
    public void onFailure() {
        KaiHuLogger.debug(TAG, "onMediaError");
        finishWithToast(R.string.kaihu_audio_play_fail);
    }

    @Override
    protected int getDbCheckThreshold() {
        return faceCheckEnabled ? 8 : 0;
    }

    /**
     * 初始化自身使用的变量
     */
    @Override
    protected void initLayoutParams() {
        questionPlayer = new AudioPlayerHelper();
        questionPlayer.setListener(this);
        handler=new PlaybackTickHandler();
        String videoStr = getStringParam("videoParam");
        recordInfo = new RecordConfig();
        if (!TextUtils.isEmpty(videoStr)) {
            recordInfo.parseFromString(videoStr);
            faceCheckEnabled = recordInfo.openVoiceCheck;
        }
    }

    /**
     * Shows seconds + 1 because the first tick decrements before drawing. frameCounter 14 reads
     * "结束录制(15s)", and the last count reads 1s at 0.
     */
    private String formatStopText(int seconds){
        if (seconds >= 0) {
            return "结束录制(" + (seconds + 1) + "s)";
        }
        return "结束录制";
    }

    @Override
    protected void onRecordStateChanged(int recordState) {
        super.onRecordStateChanged(recordState);
        if (recordState == 0) {
            CommonUtil.setVolumePercent(this, "0.7");
            questionPlayer.playFile(this, "kaihu_sdk_read_record.wav");
            recordButton.showDisabledStyle();
            recordButton.setText(getString(R.string.kaihu_record_video_start));
            recordInfoView.setText("");
        } else if (recordState == 1) {
            frameCounter = maxRecordSec;
            validDbTimes = 0;
            faceDetecting = true;
            recordButton.showDisabledStyle();
            updateTipText();
            startTipLayout.setVisibility(View.GONE);
            questionTipView.setVisibility(View.VISIBLE);
            hideTipAfter(3000);
            handler.sendEmptyMessageDelayed(0, 0);
            handler.sendEmptyMessageDelayed(1, 200);
        }
    }

    /**
     * 点击录制按钮，开始或结束录制的逻辑
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_record) {
            if (faceDetecting) {
                if (maxRecordSec - frameCounter < minRecordSec) {
                    showToast(getString(R.string.kaihu_record_time_less_10, minRecordSec));
                    return;
                }
                checkDbValid();
            } else {
                if (checkHeadsetAndRegister()) {
                    return;
                }
                startRecording();
            }
        }
    }

    @Override
    protected void releaseRecorder() {
        super.releaseRecorder();
        if (null != questionPlayer) {
            questionPlayer.release();
        }
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);
        }
    }

    @Override
    public void onPlayCompleted(int index, int questionIndex, boolean isFinish) {
        recordButton.showEnabledStyle();
    }
}
