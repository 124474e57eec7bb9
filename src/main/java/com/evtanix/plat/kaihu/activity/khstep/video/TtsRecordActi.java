/*
 * Records a short spoken-consent video: the user hears synthesized prompts and answers aloud while
 * the front camera records. initRecordPage checks permissions, refuses headsets, builds the views
 * and calls loadVideoParam. That method wires a VideoPlayer and a VideoRecorder to this activity
 * and asks SessionManager to synthesize the prompt audio, with mHandler as receiver. Playback
 * completions then drive the sequence by starting the recorder and posting delayed handler
 * messages. onText can cut the answer wait short, and onFileReady returns the recorded file's Uri
 * as the result. Pausing stops everything and a restart ends the page, so an interrupted recording
 * is never resumed.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.adapter.AnyChatMessageAdapter;
import com.evtanix.plat.kaihu.activity.khstep.video.media.VideoPlayer;
import com.evtanix.plat.kaihu.activity.khstep.video.media.VideoRecorder;
import com.evtanix.plat.kaihu.manager.SessionManager;
import com.evtanix.plat.kaihu.model.Permission;
import com.evtanix.plat.kaihu.model.TtsRecordParam;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.FileUtils;

import java.io.File;
import java.io.Serializable;

public class TtsRecordActi extends BaseCameraActivity implements VideoPlayer.Callback,
        VideoRecorder.RecorderListener {

    /**
     * Message codes for TtsRecordHandler.
     */
    private static final int kMaxAnswer = 0x100;
    private static final int kPlayingWelcome = 0x103;
    private static final int kResetProgress = 0x102;
    private static final int kOnReceiving = 0x101;
    private RecordSurfaceView videoView;
    private TextView contentView;
    private TextView topTipView;
    private View dotView;
    private View successView;
    private TextView timeView;
    /**
     * Flips on every updateTimer call. While the timer counts, it makes the dot alternate between
     * shown and hidden.
     */
    private boolean blinkOn;
    /**
     * One instance serves both the wired and Bluetooth registrations, so the single
     * unregisterReceiver in onDestroy removes both. It stays null when a headset was already
     * connected at start.
     */
    private BroadcastReceiver headsetReceiver;
    private boolean answered = false; // 避免重复语音输入是确认回答
    /**
     * Set to null in onDestroy; callbacks that can arrive later check for null before posting.
     */
    private TtsRecordHandler mHandler = new TtsRecordHandler(this);
    VideoRecorder recorder;
    TtsRecordParam videoInfo;
    boolean recording;
    AnyChatMessageAdapter chatAdapter;
    VideoPlayer ttsPlayer;
    int seconds;
    boolean ttsReady;

    private void registerHeadsetReceiver() {
        // A headset already plugged in ends the page at once. Otherwise, later wired-plug or
        // Bluetooth connection events go to HeadsetWarningReceiver.
        if (CommonUtil.isHeadsetConnected(this)) {
            finishWithToast("视频录制过程请勿使用耳机，谢谢。");
        } else {
            IntentFilter headsetFilter = new IntentFilter();
            headsetFilter.addAction("android.intent.action.HEADSET_PLUG"); // 监听是否插入耳机
            registerReceiver(getHeadsetReceiver(), headsetFilter);
            IntentFilter btHeadsetFilter = new IntentFilter("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
            registerReceiver(getHeadsetReceiver(), btHeadsetFilter);
        }
    }

    private BroadcastReceiver getHeadsetReceiver() {
        if (headsetReceiver == null) {
            headsetReceiver = new HeadsetWarningReceiver(this);
        }
        return headsetReceiver;
    }

    private void loadVideoParam() {
        Serializable serializable = getIntent().getSerializableExtra("videoParam");
        if (serializable instanceof TtsRecordParam) {
            videoInfo = (TtsRecordParam) serializable;
            // With seconds still 0, this shows "00:00" with the dot visible.
            updateTimer(false);
            SpannableStringBuilder content = new SpannableStringBuilder("根据系统信息提示回答是或否");
            // In the prompt, index 10 is 是 and index 12 is 否, so the two spans colour only those
            // answer words.
            int decIndex = 10;
            content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.kaihu_fe93030)), decIndex, decIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.kaihu_fe93030)), decIndex + 2, decIndex + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            chatAdapter.add(content);
            // player
            ttsPlayer = new VideoPlayer();
            ttsPlayer.setCallback(this);
            // recorder
            recorder = new VideoRecorder(this, videoView);
            recorder.setListener(this);
            // The recorder must implement both listener interfaces, or these casts throw.
            videoView.setStateListener((CameraRecorder.StateListener) recorder);
            videoView.setErrorListener((CameraRecorder.ErrorListener) recorder);
            videoView.setFrontCamera(true);
            // show
            contentView.setText(videoInfo.getShowPlayText());
            topTipView.setText(videoInfo.getTopTip());
            // Failure is reported through the handler's handleError, which closes the page.
            l_load();
        } else {
            finishWithToast("参数不能为空");
        }
    }

    /**
     * Shows a loading message. Synthesis results and failures come back as messages to mHandler,
     * so the handler must exist before this call.
     */
    private void l_load() {
        showLoadingMessage("加载中...");
        SessionManager.getInstance(this).synthesizeSpeech(mHandler, videoInfo.getNeedTtsList());
    }

    private void initViews() {
        ViewStub cameraStub = (ViewStub) findViewById(R.id.record_viewstub);
        cameraStub.setLayoutResource(R.layout.kaihu_record_texture_view);
        cameraStub.inflate();
        timeView = (TextView) findViewById(R.id.tv_time);
        videoView = (RecordSurfaceView) findViewById(R.id.sf_view_video);
        contentView = (TextView) findViewById(R.id.tv_show_content);
        topTipView = (TextView) findViewById(R.id.tv_top_tip);
        ListView mChat = (ListView) findViewById(R.id.lv_customer_server);
        successView = findViewById(R.id.iv_record_success);
        dotView = findViewById(R.id.iv_record_dot);
        // adapter
        chatAdapter = new AnyChatMessageAdapter(this);
        mChat.setAdapter(chatAdapter);
    }

    void finishWithToast(String msg) {
        showToast(msg);
        finish();
    }

    @Override
    public void onPlaybackError() {
        finishWithToast("资源加载失败，请稍后再重试");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // References are dropped so callbacks arriving after destruction see null. The receiver is
        // unregistered only if it was created.
        mHandler = null;
        ttsPlayer = null;
        recorder = null;
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
    }

    @Override
    public void initRecordPage(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.kaihu_page_video_record_tts);
        setMidText("视频验证");
        // toolbar
        setTitleVisibility(View.VISIBLE);
        setRightVisibility(View.GONE);
        // check
        if (!Permission.CAMERA.checkGranted(this)) {
            showToast(R.string.kaihu_not_granted_takephoto);
            finish();
        } else if (!Permission.RECORD_AUDIO.checkGranted(this)) {
            showToast(R.string.kaihu_not_granted_video_record);
            finish();
        } else {
            // Media volume is maximised so the prompts play at full volume through the speaker.
            CommonUtil.maximizeMediaVolume(this);
            registerHeadsetReceiver();
            initViews();
            loadVideoParam();
        }
    }

    public static Intent createIntent(Context context, TtsRecordParam recordParam) {
        Intent intent = new Intent(context, TtsRecordActi.class);
        // Stored as a Serializable under the key loadVideoParam reads. Any other type there makes
        // the page close with a toast.
        intent.putExtra("videoParam", recordParam);
        return intent;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // 录制过程异常唤醒，直接使录制失败由用户重来
        finishWithToast("录制异常，请重新录制");
    }

    @Override
    public void onPlaybackComplete(String result) {
        // Once onDestroy has nulled the handler, late completions are ignored.
        if (mHandler == null) {
            return;
        } else if (result.equals(videoInfo.getTopTipAudio())) { // 播音完毕立刻录音
            // The timer's first tick is posted one second after recording starts. The question
            // audio plays while the recorder runs.
            mHandler.sendEmptyMessageDelayed(kResetProgress, 1000);
            recorder.start(FileUtils.getVideoFile(this));
            ttsPlayer.play(videoInfo.getRealPlayTextAudio());
        } else if (result.equals(videoInfo.getRealPlayTextAudio())) {
            chatAdapter.add("请大声回答");
            // The question has finished. kOnReceiving follows in 1200 ms and kMaxAnswer in 5000
            // ms, unless onText sends kMaxAnswer sooner.
            mHandler.sendEmptyMessageDelayed(kMaxAnswer, 5000);
            mHandler.sendEmptyMessageDelayed(kOnReceiving, 1200);
        } else if (result.equals(videoInfo.getEndPlayTextAudio())) {
            // After the closing audio, kPlayingWelcome is posted 800 ms later.
            mHandler.sendEmptyMessageDelayed(kPlayingWelcome, 800);
        }
    }

    @Override
    public void onText(String result) {
        // Only the first non-empty recognised text containing 是 counts: "是的" matches, while "否"
        // does not. The delayed kMaxAnswer is removed and sent at once, so it is delivered once
        // rather than twice.
        if (!answered && !TextUtils.isEmpty(result) && result.contains("是")) {
            answered = true;
            if (mHandler != null) {
                mHandler.removeMessages(kMaxAnswer);
                mHandler.sendEmptyMessage(kMaxAnswer);
            }
        }
    }

    @Override
    public void onStopped() {
        showLoadingMessage("正在加载...");
        successView.setVisibility(View.VISIBLE);
        if (mHandler != null) {
            // Recording has stopped, so the timer's pending tick is dropped.
            mHandler.removeMessages(kResetProgress);
        }
        // Freezes the display. updateTimer(false) always leaves the dot visible.
        updateTimer(false);
    }

    @Override
    public void onFileReady(File file) {
        answered = false; // 录制回调后立刻重置
        dismissProgressDialog();
        // The recorded file's Uri becomes the page's RESULT_OK data.
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent();
        intent.setData(uri);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onError(Exception e) {
        finishWithToast(e.getMessage());
    }

    public void onRecordStop() {
    }

    @Override
    public void onCameraResumed() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops recording and releases the player. Passing a null token then removes every pending
        // handler message, so no scheduled step runs after the page loses focus. onRestart later
        // finishes the page.
        if (recorder != null) {
            recorder.stop();
        }
        if (ttsPlayer != null) {
            ttsPlayer.release();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    void updateTimer(boolean increase) {
        // Pads to two digits: 7 shows "00:07" and 42 shows "00:42". This method only displays
        // seconds and never changes it.
        String second = seconds < 10 ? "0" + seconds : "" + seconds;
        timeView.setText("00:" + second);
        // With increase false the dot is always shown. With true it shows only on calls where
        // blinkOn was true, so successive ticks alternate.
        if (!increase || blinkOn) {
            dotView.setVisibility(View.VISIBLE);
        } else {
            dotView.setVisibility(View.INVISIBLE);
        }
        blinkOn = !blinkOn;
    }


}
