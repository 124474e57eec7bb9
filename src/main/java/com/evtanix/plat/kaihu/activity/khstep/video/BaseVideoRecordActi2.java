/*
 * Base activity for the audio-and-video recording steps. It inflates the recording layout, checks
 * camera and microphone permissions, and registers itself as the error, state and recorder
 * listener of the camera view. When face detection is enabled it also registers as the frame
 * listener. Each detected frame updates a face-presence state and may start a 3-second
 * out-of-frame timer. A fixed set of confirm dialogs is shown one at a time, since each dialog
 * method first closes the others. startRecording must run before sendVideoResult, which returns
 * the video file and a face-out flag to the caller. Subclasses supply the restart, quit, cancel
 * and timeout behaviour through the abstract hooks.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.khstep.video.media.SpeechRecognizeManager;
import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.support.KaihuManager;
import com.evtanix.plat.kaihu.support.QsMgr;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.DisplayUtil;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.util.PermissionUtils;
import com.evtanix.plat.kaihu.util.ThreadUtil;
import com.evtanix.plat.kaihu.view.CircleTimeDownView;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

import java.io.File;

/**
 * 视频双录基类
 */
public abstract class BaseVideoRecordActi2 extends BaseCameraActivity implements VideoRecorder.StateListener, CameraRecorder.RecorderListener, VideoRecorder.FrameListener, VideoRecorder.ErrorListener {
    private static final String TAG = BaseVideoRecordActi2.class.getSimpleName();
    protected int retryCount;
    protected CameraRecorder recordView;
    protected TextView recordInfoView;
    protected TextView speakerOpenTipView;
    protected TextView questionTipText;
    protected ImageView recordStartButton;
    private ConfirmDialog aiDialog;
    /**
     * Remembers which message aiDialog is showing, because its buttons are built once and read
     * this at click time to choose the restart or quit flags.
     */
    private int aiDialogMsgId;
    private ConfirmDialog cameraBusyDialog;
    private ConfirmDialog headsetDialog;
    private ConfirmDialog retryDialog;
    protected ConfirmDialog faceOutDialog;
    protected ConfirmDialog confirmDialog;
    protected ConfirmDialog netErrorDialog;
    private BroadcastReceiver headsetReceiver;

    /**
     * Read from the noise-suppression setting; subclasses decide how to use it.
     */
    protected boolean isRecordSupported;
    protected boolean recognizing;
    protected String lastTip = "";
    /**
     * Assigned by subclasses; stopRecording and resetRecordState remove all of its pending
     * callbacks.
     */
    protected Handler uiHandler;
    private boolean faceDetectionEnabled; // 是否开启人脸识别开关
    private View markLayout;
    /**
     * True while the 3-second timeout message is queued; it stops startFaceOutTimer from queueing
     * a second one.
     */
    protected boolean faceOutPending = false;   // 判断是否开始出框倒计时
    /**
     * onFrame only evaluates face position while this is true, and stopRecording clears it.
     */
    protected boolean detecting = false;
    /**
     * Set by startRecording before the recorder starts; sendVideoResult dereferences it, so
     * startRecording must have run first.
     */
    private File videoFile;

    /**
     * Becomes "1" on the first in-frame or out-of-frame frame after faceChangeCount reaches 1, and
     * nothing in this class sets it back.
     */
    protected String faceOutResult = "0"; // 出框结果 1 是出框，否则是不出框
    /**
     * Starts at 1, so the first detecting frame with zero faces counts as a change: counts 1, 1, 0
     * give faceChangeCount 1 on the third frame.
     */
    protected int lastFaceCount = 1;
    protected int faceChangeCount = 0;//记录总出框不出框次数
    /**
     * 是否跳过人脸识别流程
     */
    protected boolean skipDetection = false;

    protected RelativeLayout questionTipLayout;
    protected RelativeLayout recordingAnimLayout;
    protected RelativeLayout bottomButtonLayout;
    protected CircleTimeDownView countdownView;
    protected ScrollView recognizeResultScroll;
    protected TextView recognizeResultView;
    protected ImageView sparkleImage;
    protected ImageView speakingImage;
    protected AnimationDrawable sparkleAnimation;
    protected AnimationDrawable speakingAnimation;

    protected boolean paused = false;
    protected boolean resumePending = false;

    /**
     * Runs on the main looper. Message 0 is the out-of-frame timeout, and it clears faceOutPending
     * before the hook so the hook can start a new timer.
     */
    private final Handler faceOutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                faceOutPending = false;
                onFaceOutTimeout();
            }
        }
    };

    /**
     * Chooses whether an out-of-frame face starts the timeout or only shows the on-screen tip.
     */
    abstract boolean canStartFaceTimer();

    protected abstract void cancelRecording();

    protected abstract void restartRecording(boolean isHeadSetConnected, boolean isInBackground);

    protected abstract void resetRecordingState();

    protected abstract void quitWithReason(boolean isHeadsetConnected, boolean isBackground);

    protected abstract void onFaceOutTimeout();

    @Override
    public void initRecordPage(Bundle savedInstanceState) {
        // 设置窗口常亮状态
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.kaihu_page_video_ai_record);
        setMidTitle(R.string.kaihu_video_record_title);
        setLeftVisibility(View.VISIBLE);
        setRightClickType(3);
        setRightVisibility(View.GONE);
        //获取是否打开人脸识别
        faceDetectionEnabled = KaihuManager.getInstance().isFaceDetectionEnabled(this);

        // Inflated before initViews so that findViewById there can reach any view this layout
        // supplies.
        ViewStub viewStub = (ViewStub) findViewById(R.id.record_viewstub);
        viewStub.setLayoutResource(R.layout.kaihu_record_texture_view);
        viewStub.inflate();

        isRecordSupported = KaihuManager.getInstance().isNoiseSuppressEnabled(this);
        //初始化视图
        initViews();
        if (!PermissionUtils.isPermissionGranted(this, Manifest.permission.CAMERA)) {
            showToastRes(R.string.kaihu_not_granted_takephoto);
            finish();
            return;
        }
        if (!PermissionUtils.isPermissionGranted(this, Manifest.permission.RECORD_AUDIO)) {
            showToastRes(R.string.kaihu_not_granted_video_record);
            finish();
            return;
        }
        SpeechRecognizeManager.getInstance().init(this);
    }

    /**
     * Binds the views and wires the recorder callbacks. The two image drawables are cast to
     * AnimationDrawable, so the layout must supply animation drawables there.
     */
    private void initViews() {
        recordView = findViewById(R.id.sf_view_video);
        recordInfoView = findViewById(R.id.tv_record_info);
        recordInfoView.setMaxLines(3);
        speakerOpenTipView = findViewById(R.id.tv_keep_speaker_open);
        questionTipLayout = findViewById(R.id.question_tip_layout);
        questionTipText = findViewById(R.id.question_tip_tv);
        recordStartButton = findViewById(R.id.record_start_iv);
        recordStartButton.setOnClickListener(this);
        countdownView = findViewById(R.id.record_countdown);
        recordingAnimLayout = findViewById(R.id.recording_anim_layout);
        bottomButtonLayout = findViewById(R.id.video_record_ai_bottom_btn_layout);
        sparkleImage = findViewById(R.id.record_sparkle_iv);
        sparkleAnimation = (AnimationDrawable) sparkleImage.getDrawable();
        speakingImage = findViewById(R.id.record_speaking_iv);
        speakingAnimation = (AnimationDrawable) speakingImage.getDrawable();
        markLayout = findViewById(R.id.mark_layout);
        recognizeResultView = findViewById(R.id.recognize_result);
        recognizeResultScroll = findViewById(R.id.recognize_result_sl);
        recordView.setErrorListener(this);
        recordView.setStateListener(this);
        recordView.setRecorderListener(this);
        KaiHuLogger.debug(TAG, "人脸检测开关 mFaceDetectionQs：" + faceDetectionEnabled);
        // Without this registration onFrame is never called, so the face-out logic stays idle when
        // detection is disabled.
        if (faceDetectionEnabled) {
            //人脸识别回调
            recordView.setFrameListener(this);
        }
        recordView.setFrontCamera(true);
    }

    /**
     * Listens for headset plug broadcasts. The receiver is created lazily and set back to null on
     * unregister, so each registration gets a fresh instance.
     */
    private void registerHeadsetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        registerReceiver(getHeadsetReceiver(), filter);
    }

    /**
     * showErrorDialog also cancels the recording and stops headset watching.
     */
    @Override
    public void onCameraError(Exception e) {
        e.printStackTrace();
        showErrorDialog(R.string.kaihu_camera_not_free);
        handleThrowable(e);
    }

    @Override
    public void onPreviewStarted() {
    }

    /**
     * Passes the mark overlay's current pixel size to the recorder; both values are 0 if the
     * overlay has not been laid out yet.
     */
    @Override
    public void onSurfaceCreated() {
        if (markLayout != null) {
            recordView.setMarkSize(new int[]{markLayout.getWidth(), markLayout.getHeight()});
        }
    }

    @Override
    public void onRecordError(Exception e) {
        KaiHuLogger.debug(TAG, "onError " + e.getMessage());
        handleThrowable(e);
        showErrorDialog(R.string.kaihu_record_video_break);
    }

    @Override
    public void onPreviewError(Exception e) {
        KaiHuLogger.debug(TAG, e.getMessage());
        handleThrowable(e);
        showErrorDialog(R.string.kaihu_record_video_break);
    }

    @Override
    public void onRecordDone() {
    }

    private void releaseFaceView() {
        recordView.releaseCamera();
    }

    /**
     * Clears the tip and cancels any pending timeout. The face-out flag is still set if any change
     * has been counted.
     */
    private void onFaceInFrame() {
        speakerOpenTipView.setVisibility(View.GONE);
        KaiHuLogger.debug(TAG, "人脸在框");
        if (faceChangeCount >= 1) {
            faceOutResult = "1";
        }
        cancelFaceOutTimer();
    }

    /**
     * Null or a single rectangle is not multiple; onFrame ignores frames with two or more faces
     * entirely.
     */
    private boolean hasMultipleFaces(RectF[] faces) {
        return faces != null && faces.length > 1;
    }

    /**
     * Either starts the 3-second timeout or, when the subclass declines, shows the out-of-frame
     * tip right away.
     */
    private void onFaceOutOfFrame() {
        KaiHuLogger.debug(TAG, "人脸移动出框");
        if (faceChangeCount >= 1) {
            faceOutResult = "1";
        }
        if (canStartFaceTimer()) {
            startFaceOutTimer();
        } else {
            speakerOpenTipView.setVisibility(View.VISIBLE);
            speakerOpenTipView.setText(getString(R.string.kaihu_record_face_out_tip));
        }
    }

    /**
     * Removing message 0 means onFaceOutTimeout will not fire for this absence.
     */
    private void cancelFaceOutTimer() {
        if (faceOutPending) {
            faceOutPending = false;
            faceOutHandler.removeMessages(0);
        }
    }

    /**
     * Queues a single timeout 3000 ms ahead; repeated out-of-frame frames while it is pending do
     * not restart the countdown.
     */
    private void startFaceOutTimer() {
        KaiHuLogger.debug(TAG, "人脸出框状态：" + faceOutPending);
        if (!faceOutPending) {
            faceOutPending = true;
            faceOutHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    /**
     * Returns true when a headset is already connected, after showing the notice, so the caller
     * should not start. Otherwise it starts watching plug events and returns false.
     */
    protected boolean checkHeadsetAndPrompt() {
        if (CommonUtil.isHeadsetConnected(this)) {
            showInfoDialog(R.string.kaihu_video_ai_headset);
            return true;
        }
        registerHeadsetReceiver();
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        KaiHuLogger.debug(TAG, "onPause");
        unregisterHeadsetReceiver();
        paused = true;
        resumePending = false;
    }

    /**
     * Any path through here also stops the recording and clears detecting, even when no receiver
     * is registered.
     */
    protected void unregisterHeadsetReceiver() {
        stopRecording();
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
    }

    @Override
    public void onSurfaceDestroyed() {
        unregisterHeadsetReceiver();
        releaseFaceView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_positive) {
            quitWithReason(false, false);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        unregisterHeadsetReceiver();
        releaseFaceView();
        super.onDestroy();
        faceOutHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void finish() {
        unregisterHeadsetReceiver();
        releaseFaceView();
        super.finish();
    }

    /**
     * 显示信息提示框
     */
    protected void showInfoDialog(int msgId) {
        dismissAllDialogs();
        if (headsetDialog == null) {
            headsetDialog = new ConfirmDialog(this, true);
        }
        headsetDialog.setMessage(msgId);
        headsetDialog.setPositiveButton(R.string.kaihu_ok, null);
        headsetDialog.setCancelable(false);
        headsetDialog.show();
    }

    /**
     * 展示摄像头等相关的错误弹窗
     */
    protected void showErrorDialog(int msgId) {
        cancelRecording();
        dismissAllDialogs();
        unregisterHeadsetReceiver();
        if (cameraBusyDialog == null) {
            cameraBusyDialog = new ConfirmDialog(this, true);
        }
        cameraBusyDialog.setMessage(msgId);
        cameraBusyDialog.setPositiveButton(R.string.kaihu_ok, this);
        cameraBusyDialog.setCancelable(false);
        cameraBusyDialog.show();
    }

    /**
     * Returns the file URI as the intent data and the face-out flag under "faceDetectionResult"
     * with RESULT_OK, then finishes. The size is logged with integer division, for example 1536000
     * bytes shows as 1500kb.
     */
    protected void sendVideoResult() {
        KaiHuLogger.debug(TAG, "mVideoPath " + videoFile.getAbsolutePath());
        KaiHuLogger.debug(TAG, "rspWeb file.size " + (videoFile.length() / 1024) + "kb");
        KaiHuLogger.debug(TAG, "faceOutResult： " + faceOutResult);
        Uri result = Uri.fromFile(videoFile);
        Intent intent = new Intent();
        intent.putExtra("faceDetectionResult", faceOutResult);
        intent.setData(result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 展示提示语句
     */
    protected void showQuestionTip(final String tip) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                questionTipLayout.setVisibility(View.VISIBLE);
                questionTipText.setText(tip);
            }
        });
    }

    protected void hideQuestionTip() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                questionTipLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 人脸检测结果回调
     */
    @Override
    public void onFrame(RectF[] faceRects, int renderWidth, int renderHeight) {
        KaiHuLogger.debug(TAG, "onFaceDetection1 " + (faceRects != null ? faceRects.length : -1));
        if (skipDetection) {
            return;
        }
        if (hasMultipleFaces(faceRects)) {
            return;
        }
        if(!detecting){
            //未在检测时隐藏出框提示
            speakerOpenTipView.setVisibility(View.GONE);
            return;
        }
        if (faceRects != null && lastFaceCount != faceRects.length) {
            lastFaceCount = faceRects.length;
            faceChangeCount += 1;
        }
        if (faceRects != null && faceRects.length >= 1) {
            onFaceInFrame();
        } else {
            onFaceOutOfFrame();
        }
    }

    /**
     * On each plug broadcast it re-checks the headset state and interrupts the recording with the
     * headset message when one is connected.
     */
    private BroadcastReceiver getHeadsetReceiver() {
        if (headsetReceiver == null) {
            headsetReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (CommonUtil.isHeadsetConnected(BaseVideoRecordActi2.this)) {
                        showAiErrorDialog(R.string.kaihu_video_ai_bluetooth);
                    }
                }
            };
        }
        return headsetReceiver;
    }

    /**
     * 视频录制异常弹窗展示
     */
    protected void showAiErrorDialog(final int strId) {
        cancelRecording();
        unregisterHeadsetReceiver();
        dismissAllDialogs();
        aiDialogMsgId = strId;
        if (aiDialog == null) {
            aiDialog = new ConfirmDialog(this, false);
            aiDialog.setPositiveButton(R.string.kaihu_video_ai_restart, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The background message maps to restartRecording(false, true) and the headset
                    // message to (true, false); any other message maps to (false, false). The quit
                    // button below uses the same mapping.
                    if (aiDialogMsgId == R.string.kaihu_video_ai_app_background) {
                        restartRecording(false, true);
                    } else if (aiDialogMsgId == R.string.kaihu_video_ai_bluetooth) {
                        restartRecording(true, false);
                    } else {
                        restartRecording(false, false);
                    }
                    aiDialog.dismiss();
                    resetRecordState();
                }
            });
            aiDialog.setNegativeButton(R.string.kaihu_video_ai_quit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (aiDialogMsgId == R.string.kaihu_video_ai_app_background) {
                        quitWithReason(false, true);
                    } else if (aiDialogMsgId == R.string.kaihu_video_ai_bluetooth) {
                        quitWithReason(true, false);
                    } else {
                        quitWithReason(false, false);
                    }
                    unregisterHeadsetReceiver();
                    finish();
                }
            });
            aiDialog.setCancelable(false);
            aiDialog.setCanceledOnTouchOutside(false);
        }
        aiDialog.setMessageText(getString(strId));
        if (!aiDialog.isShowing()) {
            aiDialog.show();
        }
    }

    /**
     * Deletes any earlier file at the video path so the new recording starts fresh. On any
     * exception it shows the error dialog and returns false.
     */
    protected boolean startRecording() {
        try {
            // 删除视频录制文件
            File video = FileUtils.getVideoFile(this);
            if (video.exists()) {
                video.delete();
            }
            videoFile = video;
            recordView.startRecord(video, true);
            updateRecordStatus(1);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            handleThrowable(e);
            showErrorDialog(R.string.kaihu_record_video_break);
        }
        return false;
    }

    /**
     * 停止录制视频
     */
    protected void stopRecording() {
        try {
            recordView.stopRecord();
        } catch (Exception e) {
            e.printStackTrace();
            KaiHuLogger.debug(TAG, e.getMessage());
            handleThrowable(e);
        }
        detecting = false;
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    private void handleThrowable(Throwable throwable) {
        // 当前不做处理
    }

    /**
     * 显示重录对话框（识别错误后弹出）
     */
    protected void showRetryDialog() {
        dismissAllDialogs();
        if (retryDialog == null) {
            retryDialog = new ConfirmDialog(this, false);
        }
        retryDialog.setMessage(R.string.kaihu_answer_not_right_retry);
        retryDialog.setPositiveButton(R.string.kaihu_re_record, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartRecording(false, false);
                updateRecordStatus(2);
                updateRecordStatus(0);
            }
        });
        retryDialog.setNegativeButton(R.string.kaihu_continue_upload_by_tip, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetRecordingState();
                dismissProgressDialog();
                sendVideoResult();
            }
        });
        retryDialog.setCancelable(false);
        retryDialog.show();
    }

    /**
     * Status 2 and then status 0 are sent; in this class only 0 has an effect, clearing the info
     * text.
     */
    protected void resetRecordState() {
        recognizing = false;
        updateRecordStatus(2);
        updateRecordStatus(0);
        recordInfoView.setText("");
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Also cancels the face-out timer, so showing any dialog stops a pending timeout.
     */
    protected void dismissAllDialogs() {
        cancelFaceOutTimer();
        if (aiDialog != null) {
            aiDialog.dismiss();
        }
        if (cameraBusyDialog != null) {
            cameraBusyDialog.dismiss();
        }
        if (headsetDialog != null) {
            headsetDialog.dismiss();
        }
        if (retryDialog != null) {
            retryDialog.dismiss();
        }
        if (faceOutDialog != null) {
            faceOutDialog.dismiss();
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        if (netErrorDialog != null) {
            netErrorDialog.dismiss();
        }
    }

    /**
     * 录制视频时的画面提示
     */
    protected void updateRecordStatus(int status) {
        if (status == 0) {
            recordInfoView.setText("");
        }
    }

    /**
     * 设置状态栏颜色
     */
    @Override
    protected void initStatusBar() {
        BrokerInfo.H5Info h5Info = QsMgr.getQs(this).getKhH5();
        if (h5Info == null || h5Info.getH5Color() == 0) {
            super.initStatusBar();
        } else {
            int h5Color = h5Info.getH5Color();
            DisplayUtil.setStatusBarColor(getWindow(), h5Color);
            findViewById(R.id.titleLayout).setBackgroundColor(h5Color);
        }
    }
}
