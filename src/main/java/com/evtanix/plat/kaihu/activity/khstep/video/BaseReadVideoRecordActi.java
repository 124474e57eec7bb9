/*
 * Base page for front-camera video recording. After the rotation wait, initRecordPage inflates the
 * layout, wires the CameraRecorder listeners and closes the page if the camera or audio permission
 * is missing. startRecording writes to a fresh file. Subclasses drive the shared handler and count
 * loud samples with measureDb, then checkDbValid stops recording and either returns the file URI
 * with RESULT_OK or offers a re-record. Camera errors, headset plugs and returning from background
 * open dialogs that release the recorder; finish and onDestroy also release the camera.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.component.LockableButton;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.model.RecordConfig;
import com.evtanix.plat.kaihu.support.KaihuManager;
import com.evtanix.plat.kaihu.support.QsMgr;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.DisplayUtil;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.HttpUtils;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.util.PermissionUtils;
import com.evtanix.plat.kaihu.util.ThreadUtil;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseReadVideoRecordActi extends BaseCameraActivity implements
        VideoRecorder.StateListener, CameraRecorder.RecorderListener, VideoRecorder.ErrorListener,
        VideoRecorder.FrameListener {

    private static final String TAG = BaseReadVideoRecordActi.class.getName();

    protected CameraRecorder recordView;
    protected LockableButton recordButton;
    protected LinearLayout startTipLayout;
    private BroadcastReceiver headsetReceiver;
    private TextView speakerTipView;

    /**
     * Created lazily and reused. dismissDialogs closes all four before any one is shown, so only
     * one is visible at a time.
     */
    private ConfirmDialog errorDialog, restartDialog, dbTooSmallDialog, recordBreakDialog;

    /**
     * Starts from the stored preference. It turns true, and is saved, the first time a frame
     * reports a face; while false, the face position check is skipped.
     */
    private boolean speakerAllowed = false;
    protected boolean faceCheckEnabled = true;
    protected boolean faceDetecting = false;
    protected TextView recordInfoView, questionTipView;
    private View markLayout;
    private boolean aiEnabled;

    /**
     * Set in onPause and read by onCameraResumed, which then shows the restart dialog once and
     * clears the flag.
     */
    protected boolean pausedInBackground = false;

    /**
     * Unlike the break and restart dialogs, this does not release the recorder, and its button has
     * no listener.
     */
    private void showErrorDialog(int res) {
        dismissDialogs();
        hideTipAfter(0);
        if (errorDialog == null) {
            errorDialog = new ConfirmDialog(this, true);
        }
        errorDialog.setContentRes(res);
        errorDialog.setPositiveButton(R.string.kaihu_ok, null);
        errorDialog.setCancelable(false);
        errorDialog.show();
    }

    /**
     * The activity itself listens to the button; onClick below finishes the page when the id is
     * btn_positive.
     */
    private void showBreakDialog(int res) {
        dismissDialogs();
        releaseRecorder();
        hideTipAfter(0);
        if (recordBreakDialog == null) {
            recordBreakDialog = new ConfirmDialog(this, true);
        }
        recordBreakDialog.setContentRes(res);
        recordBreakDialog.setPositiveButton(R.string.kaihu_ok, this);
        recordBreakDialog.setCancelable(false);
        recordBreakDialog.show();
    }

    private void stopCameraView() {
        recordView.releaseCamera();
    }

    private void dismissDialogs() {
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        if (restartDialog != null) {
            restartDialog.dismiss();
        }
        if (dbTooSmallDialog != null) {
            dbTooSmallDialog.dismiss();
        }
        if (recordBreakDialog != null) {
            recordBreakDialog.dismiss();
        }
    }

    protected void hideTipAfter(int time) {
        ThreadUtil.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                questionTipView.setVisibility(View.GONE);
            }
        }, time);
    }

    protected void onRecordStateChanged(int state) {
        if (state == 0) {
            recordInfoView.setText("");
        }
    }

    /**
     * The dialog and its buttons are built once; later calls only swap the text and show it if it
     * is hidden. Restart clears state through resetRecording, and quit releases the recorder and
     * closes the page.
     */
    protected void showRestartDialog(int res) {
        dismissDialogs();
        releaseRecorder();
        hideTipAfter(0);
        if (restartDialog == null) {
            restartDialog = new ConfirmDialog(this, false);
            restartDialog.setPositiveButton(R.string.kaihu_video_ai_restart,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            restartDialog.dismiss();
                            resetRecording();
                        }
                    });
            restartDialog.setNegativeButton(R.string.kaihu_video_ai_quit,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            releaseRecorder();
                            finish();
                        }
                    });
            restartDialog.setCancelable(false);
            restartDialog.setCanceledOnTouchOutside(false);
        }
        restartDialog.setContentText(getString(res));
        if (!restartDialog.isShowing()) {
            restartDialog.show();
        }
    }

    /**
     * The face check is skipped when faces were never confirmed or the mark layout is not on
     * screen.
     */
    private boolean isFaceCheckSkipped() {
        if (!speakerAllowed) {
            return true;
        }
        return !markLayout.isShown();
    }

    /**
     * LinkedHashMap keeps the query keys in insertion order. The size is read from the file at
     * recordInfo.subtitle, and the duration is taken from recordInfo.hint.
     */
    private String buildVideoInfo() {
        // The size is the file length at call time. It is read from the finished file because
        // checkDbValid stops the recorder before finishWithVideo.
        CamcorderProfile profile = recordView.getCamcorderProfile();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("videoWid", String.valueOf(profile.videoFrameWidth));
        params.put("videoHei", String.valueOf(profile.videoFrameHeight));
        params.put("videoFrameRate", String.valueOf(profile.videoFrameRate));
        params.put("videoBitRate", String.valueOf(profile.videoBitRate));
        params.put("audioBitRate", String.valueOf(profile.audioBitRate));
        params.put("audioChannels", String.valueOf(profile.audioChannels));
        params.put("audioSampleRate", String.valueOf(profile.audioSampleRate));
        params.put("videoSize",
                CommonUtil.formatFileSize(new File(recordInfo.subtitle).length()));
        params.put("videoDuration", recordInfo.hint);
        return HttpUtils.toQueryString(params);
    }

    /**
     * Receives every headset-plug broadcast and acts only when a headset is connected after it, so
     * unplugging does nothing.
     */
    private BroadcastReceiver getHeadsetReceiver() {
        if (headsetReceiver == null) {
            headsetReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (CommonUtil.isHeadsetConnected(BaseReadVideoRecordActi.this)) {
                        showRestartDialog(R.string.kaihu_video_ai_bluetooth);
                    }
                }
            };
        }
        return headsetReceiver;
    }

    /**
     * The recording details go into recordInfo.tag, and the file URI is returned with RESULT_OK.
     * The finish override then stops the camera.
     */
    private void finishWithVideo() {
        recordInfo.tag = buildVideoInfo();
        File localFile = new File(recordInfo.subtitle);
        KaiHuLogger.debug(TAG, "mVideoPath " + localFile.getAbsolutePath());
        KaiHuLogger.debug(TAG, "rspWeb file.size " + localFile.length() / 1024 + "kb");
        Uri uri = Uri.fromFile(localFile);
        Intent data = new Intent();
        data.setData(uri);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The button starts disabled. The frame listener is attached only when AI face detection is
     * on, so onFrame is not wired otherwise.
     */
    private void initViews() {
        recordView = (CameraRecorder) findViewById(R.id.sf_view_video);
        recordInfoView = (TextView) findViewById(R.id.tv_record_info);
        recordInfoView.setMaxLines(5);
        recordButton = (LockableButton) findViewById(R.id.iv_record);
        speakerTipView = (TextView) findViewById(R.id.tv_keep_speaker_open);
        speakerAllowed = KaihuPrefs.isSupportFaceDetection(this);
        startTipLayout = ((LinearLayout) findViewById(R.id.tv_start_tip_ll));
        questionTipView = (TextView) findViewById(R.id.question_tip);
        markLayout = findViewById(R.id.mark_layout);
        recordButton.disable();
        recordButton.setOnClickListener(this);
        recordView.setRecorderListener(this);
        recordView.setErrorListener(this);
        recordView.setStateListener(this);
        if (aiEnabled) {
            recordView.setFrameListener(this);
        }
        recordView.setFrontCamera(true);
    }

    private void registerHeadsetReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        registerReceiver(getHeadsetReceiver(), intentFilter);
    }

    private void stopRecording() {
        releaseRecorder();
        stopCameraView();
    }

    protected abstract void initLayoutParams();

    /**
     * Returns true, with an error dialog and no receiver, when a headset is already plugged in.
     * Otherwise it registers the receiver to watch for later plugs and returns false.
     */
    protected boolean checkHeadsetAndRegister() {
        if (CommonUtil.isHeadsetConnected(this)) {
            showErrorDialog(R.string.kaihu_video_ai_headset);
            return true;
        }
        registerHeadsetReceiver();
        return false;
    }

    private void updateFaceTip(boolean inMark) {
        if (!faceDetecting) {
            speakerTipView.setText("");
        } else {
            if (inMark) {
                speakerTipView.setText("请保持头像在方框内");
            } else {
                speakerTipView.setText("没有检测到头像，请将脸移入框内");
            }
        }
    }

    /**
     * 检测人脸位置是否可接受
     */
    private boolean isFaceInRect(int spaceX, int spaceY, Rect hitRect, RectF detectionRect) {
        if (!isFaceLeftInside(spaceX, hitRect, detectionRect)) {
            return false;
        }
        if (!isFaceTopInside(spaceX, hitRect, detectionRect)) {
            return false;
        }
        return isFaceBottomInside(spaceY, hitRect, detectionRect);
    }

    private boolean isFaceBottomInside(int spaceY, Rect hitRect, RectF faceRect) {
        return hitRect.bottom > faceRect.bottom + 2 * spaceY;
    }

    private boolean isFaceTopInside(int spaceX, Rect hitRect, RectF faceRect) {
        return hitRect.top < faceRect.top && hitRect.right > faceRect.right + spaceX;
    }

    private boolean isFaceLeftInside(int spaceX, Rect hitRect, RectF faceRect) {
        return hitRect.left < faceRect.left - spaceX;
    }

    /**
     * An old file at the same path is deleted before recording. The path is kept in
     * recordInfo.subtitle for the size report and the result URI.
     */
    protected boolean startRecording() {
        try {
            File file = FileUtils.getVideoFile(this);
            if (file.exists()) {
                file.delete();
            }
            recordInfo.subtitle = file.getAbsolutePath();
            // State 1 is reported only after startRecord returns. A failure opens the break
            // dialog, which releases the recorder and finishes the page on OK.
            recordView.startRecord(file, true);
            onRecordStateChanged(1);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            showBreakDialog(R.string.kaihu_record_video_break);
            return false;
        }
    }

    /**
     * The receiver is nulled after unregistering, so a second call does not unregister it again.
     */
    protected void releaseRecorder() {
        stopRecorder();
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
    }

    /**
     * State 0 clears the info text, and removing every handler message stops all timer loops.
     */
    protected void resetRecording() {
        onRecordStateChanged(0);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Errors from recordView.stopRecord() are only logged, so the face state and pending handler
     * messages are always cleared.
     */
    private void stopRecorder() {
        try {
            recordView.stopRecord();
        } catch (Exception e) {
            e.printStackTrace();
            KaiHuLogger.debug(TAG, e.getMessage());
        }
        faceDetecting = false;
        speakerTipView.setText("");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_positive) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Camera and recorder are released before super; the BaseCameraActivity onDestroy then
        // clears cameraReady.
        stopRecording();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        KaiHuLogger.debug(TAG, "onPause");
        // Leaving the page drops the recording and the headset receiver; on return,
        // onCameraResumed offers a restart.
        pausedInBackground = true;
        releaseRecorder();
    }

    /**
     * 主要是预览视界
     */
    @Override
    public void onPreviewStarted() {
        frameCounter = 0;
    }

    @Override
    public void onCameraError(Exception error) {
        error.printStackTrace();
        showBreakDialog(R.string.kaihu_camera_not_free);
    }

    @Override
    public void onPreviewError(Exception error) {
        KaiHuLogger.debug(TAG, "onError " + error.getMessage());
        showBreakDialog(R.string.kaihu_record_video_break);
    }

    @Override
    public void onRecordDone() {
        KaiHuLogger.debug(TAG, "onRecordDone");
    }

    @Override
    public void onRecordError(Exception error) {
        KaiHuLogger.debug(TAG, error.getMessage());
        showBreakDialog(R.string.kaihu_record_video_break);
    }

    @Override
    public void onSurfaceCreated() {
        if (markLayout != null) {
            int[] ints = {
                    markLayout.getWidth(),
                    markLayout.getHeight()
            };
            // Passes the mark layout width and height as a two-element array. This is skipped
            // until initViews has found the layout.
            recordView.setMarkSize(ints);
        }
    }

    @Override
    public void onSurfaceDestroyed() {
        // Losing the surface stops both the recorder and the camera.
        stopRecording();
    }

    public void onFaceDetectStart() {
        speakerTipView.setText("请保持头像在方框内");
    }

    /**
     * Each face rect is shifted by half the size difference to centre the frame inside the mark
     * layout. For example, view width 600 and frame width 480 give a shift of 60. offset changes
     * the rects in the caller's array. The loop stops at the first face inside the mark.
     */
    private boolean checkFaces(RectF[] facesRect, int width, int height, int viewWidth,
                               int viewHeight, int spaceX, int spaceY, boolean hasFace,
                               Rect hitRect) {
        for (RectF faceRect : facesRect) {
            if (faceRect != null) {
                faceRect.offset((viewWidth - width) / 2f, (viewHeight - height) / 2f);
                KaiHuLogger.debug(TAG, "hitRect:" + hitRect + " faceRect:" + faceRect);
                if (isFaceInRect(spaceX, spaceY, hitRect, faceRect)) {
                    hasFace = true;
                    break;
                }
            }
        }
        return hasFace;
    }

    @Override
    public void onFrame(RectF[] facesRect, int width, int height) {
        if (!faceDetecting) {
            speakerTipView.setText("");
            return;
        }
        // The first frame with any face switches face checking on for good and saves that in the
        // preferences.
        if (facesRect != null && facesRect.length > 0 && !speakerAllowed) {
            KaihuPrefs.enableSupportFaceDetection(this);
            speakerAllowed = true;
        }
        if (isFaceCheckSkipped()) {
            return;
        }
        int viewWidth = markLayout.getWidth();
        int viewHeight = markLayout.getHeight();
        // Before layout the mark has zero size, so the frame is ignored.
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        /**
         * 宽度 高度的误差范围
         */
        int spaceX = viewWidth / 10;
        int spaceY = viewHeight / 10;
        boolean hasFace = false;
        if (facesRect != null && facesRect.length > 0) {
            Rect hitRect = new Rect();
            markLayout.getHitRect(hitRect);
            hasFace = checkFaces(facesRect, width, height, viewWidth, viewHeight, spaceX, spaceY,
                    hasFace, hitRect);
        }

        updateFaceTip(hasFace);
    }

    @Override
    protected void initStatusBar() {
        BrokerInfo.H5Info h5Info = QsMgr.getQs(this).getKhH5();
        // A non-zero H5 colour overrides both the status bar and the title background; otherwise
        // the default status bar is used.
        if (h5Info != null && h5Info.getH5Color() != 0) {
            int statusBarColor = h5Info.getH5Color();
            DisplayUtil.setStatusBarColor(getWindow(), statusBarColor);
            findViewById(R.id.titleLayout).setBackgroundColor(statusBarColor);
            return;
        }

        super.initStatusBar();
    }

    @Override
    public void finish() {
        // finish is reached from several paths, so stopping runs each time. stopRecorder catches
        // errors from stopRecord, so a repeated stop is only logged.
        stopRecording();
        super.finish();
    }

    @Override
    public void onCameraResumed() {
        // Shows the restart dialog only after a pause, not on the first resume.
        if (pausedInBackground) {
            showRestartDialog(R.string.kaihu_video_ai_app_background);
        }
        pausedInBackground = false;
    }

    /**
     * 初始化界面信息
     */
    @Override
    public void initRecordPage(Bundle savedInstanceState) {
        // The view stub is inflated and aiEnabled read before initViews, which looks up the views
        // and decides whether to attach the frame listener. Permissions are checked after wiring;
        // if either is missing, the page shows a toast and closes. RESULT_CANCELED stays the
        // result until finishWithVideo sets RESULT_OK.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.kaihu_page_video_read_record);
        setMidTitle(R.string.kaihu_video_record_title);
        setLeftVisibility(View.VISIBLE);
        setRightClickType(3);
        setRightVisibility(View.GONE);
        ViewStub viewStub = (ViewStub) findViewById(R.id.record_viewstub);
        viewStub.setLayoutResource(R.layout.kaihu_record_texture_view);
        viewStub.inflate();
        aiEnabled = KaihuManager.getInstance().isFaceDetectionEnabled(this);

        initLayoutParams();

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
        onRecordStateChanged(0);
        setResult(RESULT_CANCELED);
    }

    protected int frameCounter;

    /**
     * Shared with subclasses, which post the timer messages. resetRecording and stopRecorder
     * remove all of its messages.
     */
    protected Handler handler;

    /**
     * Counted up by measureDb and compared with getDbCheckThreshold in checkDbValid.
     */
    protected int validDbTimes;

    protected RecordConfig recordInfo;

    protected void measureDb() {
        // The integer quotient goes through 20*log10. Amplitude 3000 gives 5, then 13.97 truncated
        // to 13, which is above 12 and is counted. Amplitude 1200 gives 2, then 6, which is not
        // counted. A quotient of 0 or 1 yields 0.
        int max = recordView.getMaxAmplitude() / 600;
        int db = 0;
        if (max > 1) {
            db = (int) (20.0 * Math.log10(max));
        }
        if (db > 12) {
            validDbTimes++;
        }
        KaiHuLogger.debug(TAG, "db " + db);
    }

    protected void checkDbValid() {
        KaiHuLogger.debug(TAG, "checkDbVaild" + " " + "validDbTimes " + validDbTimes);
        KaiHuLogger.debug(TAG, "checkDbVaild" + " " + getDbCheckThreshold());
        // Stopping first clears the handler loops before the result is decided.
        stopRecorder();
        if (validDbTimes >= getDbCheckThreshold()) {
            finishWithVideo();
        } else {
            showTooSmallDialog();
        }
    }

    protected int getDbCheckThreshold() {
        // With the base value 0, any count passes and checkDbValid goes straight to
        // finishWithVideo.
        return 0;
    }

    protected void showTooSmallDialog() {
        dismissDialogs();
        if (dbTooSmallDialog == null) {
            dbTooSmallDialog = new ConfirmDialog(this, false);
        }
        dbTooSmallDialog.setContentRes(R.string.kaihu_db_too_small);
        // Re-record clears state and stays on the page, while continue returns the video despite
        // the low level.
        dbTooSmallDialog.setPositiveButton(R.string.kaihu_re_record, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dbTooSmallDialog.dismiss();
                resetRecording();
            }
        });
        dbTooSmallDialog.setNegativeButton(R.string.kaihu_continue_upload,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissProgressDialog();
                        finishWithVideo();
                    }
                });
        dbTooSmallDialog.setCancelable(false);
        dbTooSmallDialog.show();
        // Runs after the dialog is shown, so the recorder and headset receiver are released while
        // the user decides.
        releaseRecorder();
    }


}
