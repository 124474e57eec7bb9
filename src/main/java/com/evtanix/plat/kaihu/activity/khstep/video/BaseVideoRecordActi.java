/*
 * Runs a front-camera video recording screen: it checks permissions, parses the video parameters
 * passed in, records to a fresh file, and then returns that file with a summary of its encoding
 * settings. Recording is driven through cameraView, whose state, recorder, error and frame
 * callbacks all land back in this class. Loudness samples counted in validDbTimes, and optionally
 * a speech recognizer's transcript compared with expectedText, decide whether a take is accepted,
 * retried or merged with separately recorded audio. Every exit path (pause, surface loss, errors,
 * finish, destroy) funnels through releaseRecording, which stops the recorder, the recognizer and
 * any headset receivers.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothHeadset;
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
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.print.PrintHelper;

import com.example.lib_speech.utils.EditDistanceUtil;
import com.example.lib_speech.utils.VideoUtil;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.support.KaihuManager;
import com.evtanix.plat.kaihu.support.QsMgr;
import com.evtanix.plat.kaihu.support.VoiceRecognizerMgr;
import com.evtanix.plat.kaihu.model.SingleVideoParams;
import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.util.PermissionUtils;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.util.HttpUtils;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.DisplayUtil;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Subclasses own the start/stop timing: they call startRecording, checkDbLevel and
 * verifyDbAndFinish, and may raise getMinValidDbTimes to demand louder takes.
 */
public abstract class BaseVideoRecordActi extends BaseCameraActivity implements VideoRecorder.StateListener, CameraRecorder.RecorderListener, VideoRecorder.ErrorListener, VideoRecorder.FrameListener {

    private static final String TAG = "BaseVideoRecordActi";

    /**
     * 视频录制控件
     */
    protected CameraRecorder cameraView;

    /**
     * 录制时长控件
     */
    private TextView timeText;

    /**
     * 提示控件
     */
    protected TextView recordInfoText;

    /**
     * 开始录制按钮
     */
    protected TextView recordButton;

    /**
     * Filled from the "videoParam" string in initRecordPage; token is reused as the recorded file
     * path and appKey as the displayed duration, both read back when building the result.
     */
    protected SingleVideoParams videoParams;

    /**
     * Only while this is true does onFrame show face-position hints; stopRecording clears it so no
     * hint lingers after a take ends.
     */
    protected boolean faceHintActive = false;
    /**
     * Set in onPause and consumed by onCameraResumed, so coming back after an interruption shows
     * the break dialog once.
     */
    protected boolean wasPaused = false;
    private TextView speakerHintText;
    private BroadcastReceiver headsetReceiver;
    private ConfirmDialog earphoneDialog;
    protected TextView uploadPromptText;

    //是否已确认设备支持人脸检测
    private boolean faceDetected = false;
    private View markLayout;
    private boolean faceDetectEnabled;

    protected boolean recordAudio = true;
    /**
     * When true, loudness and speech come from VoiceRecognizerMgr instead of the camera's
     * amplitude; several paths force it off when its inputs are missing.
     */
    protected boolean dbMeterEnabled;

    /**
     * Owned by subclasses; stopRecording clears all its pending callbacks and messages so no timer
     * work runs after recording stops.
     */
    protected Handler handler;

    protected String expectedText;

    protected int recordSeconds;
    /**
     * Incremented once per loud sample in checkDbLevel and compared with getMinValidDbTimes before
     * a take is accepted.
     */
    protected int validDbTimes;
    protected int retryCount;
    /**
     * Written only by stopRecording so callers can tell whether cameraView.stopRecord threw.
     */
    private boolean stopFailed;

    /**
     * Registers the activity itself as the button listener; onClick then finishes the activity
     * when the clicked view's id is btn_positive.
     */
    private void showMessageDialog(int strId) {
        ConfirmDialog dialog = new ConfirmDialog(this, true);
        dialog.setMessage(strId);
        dialog.setPositiveButton(R.string.kaihu_ok, this);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void stopCameraView() {
        cameraView.releaseCamera();
    }

    /**
     * Returns the camera profile's encoding settings plus the file size and duration as one string
     * via HttpUtils.mapToString; the LinkedHashMap keeps keys in insertion order. It reads
     * videoParams.token as the file path and videoParams.appKey as the duration, so both must
     * already be set.
     */
    private String buildRecordInfo() {
        CamcorderProfile profile = cameraView.getCamcorderProfile();
        Map<String, String> ticketMap = new LinkedHashMap<>();
        ticketMap.put("videoWid", String.valueOf(profile.videoFrameWidth));
        ticketMap.put("videoHei", String.valueOf(profile.videoFrameHeight));
        ticketMap.put("videoFrameRate", String.valueOf(profile.videoFrameRate));
        ticketMap.put("videoBitRate", String.valueOf(profile.videoBitRate));
        ticketMap.put("audioBitRate", String.valueOf(profile.audioBitRate));
        ticketMap.put("audioChannels", String.valueOf(profile.audioChannels));
        ticketMap.put("audioSampleRate", String.valueOf(profile.audioSampleRate));
        long size = new File(videoParams.token).length();
        ticketMap.put("videoSize", CommonUtil.formatFileSize(size));
        ticketMap.put("videoDuration", videoParams.appKey);
        return HttpUtils.mapToString(ticketMap);
    }

    /**
     * Lazily creates a single receiver shared by both headset filters; on any broadcast it checks
     * the real connection state and, if connected, shows the earphone dialog and releases the
     * recording.
     */
    private BroadcastReceiver getHeadsetReceiver() {
        if (headsetReceiver == null) {
            headsetReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean isConnected = CommonUtil.isHeadsetConnected(BaseVideoRecordActi.this);
                    if (isConnected) {
                        showEarphoneDialog(true);
                    }
                }
            };
        }
        return headsetReceiver;
    }


    /**
     * appKey must be assigned before buildRecordInfo runs, because the summary copies it as
     * videoDuration. Only muted sessions attach the file URI with RESULT_OK; otherwise the
     * RESULT_CANCELED set in initRecordPage stays in effect.
     */
    private void finishWithResult() {
        videoParams.appKey = timeText.getText().toString().trim();
        videoParams.ticket = buildRecordInfo();
        if (videoParams.mute) {
            File temp = new File(videoParams.token);
            KaiHuLogger.debug(TAG, "mVideoPath " + temp.getAbsolutePath());
            KaiHuLogger.debug(TAG, "rspWeb file.size " + temp.length() / 1024 + "kb");
            Uri uri = Uri.fromFile(temp);
            Intent intent = new Intent();
            intent.setData(uri);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * The record button starts disabled. The frame listener is attached only when
     * faceDetectEnabled, which initRecordPage reads before calling this method.
     */
    private void initViews() {
        cameraView = findViewById(R.id.sf_view_video);
        timeText = findViewById(R.id.tv_time);
        recordInfoText = findViewById(R.id.tv_record_info);
        recordInfoText.setMaxLines(5);
        recordButton = findViewById(R.id.iv_record);
        speakerHintText = findViewById(R.id.tv_keep_speaker_open);
        faceDetected = KaihuPrefs.isSupportFaceDetection(this);
        uploadPromptText = findViewById(R.id.video_up_prompt);
        markLayout = findViewById(R.id.mark_layout);
        recordButton.setEnabled(false);
        recordButton.setOnClickListener(this);
        cameraView.setStateListener(this);
        cameraView.setRecorderListener(this);
        cameraView.setErrorListener(this);
        if (faceDetectEnabled) {
            cameraView.setFrameListener(this);
        }
        cameraView.setFrontCamera(true);
    }

    /**
     * With the recognizer, its volume minus 7 is used directly. Otherwise the camera amplitude is
     * divided by 600 with integer division and converted as 20·log10: amplitude 6000 gives ratio
     * 10 and 20 dB, which counts, while 1199 gives ratio 1 and 0 dB.
     */
    protected void checkDbLevel() {
        int db;
        if (dbMeterEnabled) {
            db = (int) VoiceRecognizerMgr.getInstance(this).getVolume() - 7;
        } else {
            int ratio = cameraView.getMaxAmplitude() / 600;
            if (ratio > 1) {
                db = (int) (20 * Math.log10(ratio)); //分贝计算
            } else {
                db = 0;
            }
        }
        // Only samples strictly above 9 dB count toward validDbTimes.
        if (db > 9) {
            validDbTimes++;
        }
        KaiHuLogger.debug(TAG, "db " + db);
    }

    /**
     * Returns false after releasing everything and showing the break dialog if any step throws.
     */
    protected boolean startRecording() {
        try {
            if (dbMeterEnabled) {
                // Recognizer mode needs both an expected script and a similarity threshold;
                // missing either falls back to amplitude metering for this take.
                if (TextUtils.isEmpty(expectedText) || TextUtils.isEmpty(videoParams.extraTwo)) {
                    dbMeterEnabled = false;
                }
            }

            File recordVideoFile = FileUtils.getVideoFile(this);
            // Any earlier file at the same path is deleted so the new take never appends to or
            // mixes with an old one.
            if (recordVideoFile.exists()) {
                recordVideoFile.delete();
            }

            videoParams.token = recordVideoFile.getAbsolutePath();
            // The second argument is the inverse of dbMeterEnabled, so the camera call is told
            // which of the two metering modes is active.
            cameraView.startRecord(recordVideoFile, !dbMeterEnabled);
            updateRecordStatus(1);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            handleError(e);
            releaseRecording();
            showMessageDialog(R.string.kaihu_record_video_break);
        }
        return false;
    }

    /**
     * @param state 0表示录制未开始，1表示录制已开始
     */
    void updateRecordStatus(int state) {
        // Values other than 0 or 1 change nothing.
        if (state == 0) {
            timeText.setVisibility(View.GONE);
            recordInfoText.setTextColor(getResources().getColor(R.color.white));
            updateUploadPrompt();
        } else if (state == 1) {
            timeText.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onCameraResumed() {
        if (wasPaused) {
            showBreakDialog();
        }
        wasPaused = false;
    }


    /**
     * Order matters: faceDetectEnabled is read before initViews uses it, and the ViewStub is
     * inflated first so the lookups in initViews run after its views exist. Permission failures
     * finish the activity before any parameters are parsed.
     */
    @Override
    public void initRecordPage(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.kaihu_page_video_record);
        setMidTitle(R.string.kaihu_video_record_title);
        setLeftVisibility(View.VISIBLE);
        setRightClickType(3);
        setRightVisibility(View.GONE);
        faceDetectEnabled = KaihuManager.getInstance().isFaceDetectionEnabled(this);
        ViewStub stub = findViewById(R.id.record_viewstub);
        stub.setLayoutResource(R.layout.kaihu_record_texture_view);
        stub.inflate();
        dbMeterEnabled = KaihuManager.getInstance().isNoiseSuppressEnabled(this);
        initViews();
        boolean cameraGranted = PermissionUtils.isPermissionGranted(BaseVideoRecordActi.this, Manifest.permission.CAMERA);
        if (!cameraGranted) {
            showToastRes(R.string.kaihu_not_granted_takephoto);
            finish();
            return;
        }
        boolean audioGranted = PermissionUtils.isPermissionGranted(BaseVideoRecordActi.this, Manifest.permission.RECORD_AUDIO);
        if (!audioGranted) {
            showToastRes(R.string.kaihu_not_granted_video_record);
            finish();
            return;
        }
        String paramString = getStringParam("videoParam");
        videoParams = new SingleVideoParams();
        if (!TextUtils.isEmpty(paramString)) {
            videoParams.parse(paramString);
            // A disabled flag in the parameters turns off recognizer metering too, since no audio
            // is recorded for it to analyse.
            recordAudio = videoParams.enabled;
            if (!recordAudio) {
                dbMeterEnabled = false;
            }
        }
        updateRecordStatus(0);
        // Default result; finishWithResult is the only place that replaces it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * Zero means the base class accepts any take, because validDbTimes can never be negative.
     */
    protected int getMinValidDbTimes() {
        return 0;
    }

    @Override
    public void onPreviewStarted() {
        recordSeconds = 0;
        updateTimeText();
    }

    /**
     * A failed stop aborts with the break dialog. In recognizer mode this method does not finish:
     * it cancels the recognizer, and the finishing route on that path is the callback registered
     * in onRecordDone, which goes to checkRecognizedText.
     */
    protected void verifyDbAndFinish() {
        KaiHuLogger.debug(TAG, "checkDbVaild validDbTimes " + validDbTimes);
        stopRecording();
        if (stopFailed) {
            releaseRecording();
            showMessageDialog(R.string.kaihu_record_video_break);
            return;
        }
        if (dbMeterEnabled) {
            VoiceRecognizerMgr.getInstance(this).cancelRecording();
        } else {
            if (validDbTimes >= getMinValidDbTimes()) {
                finishWithResult();
            } else {
                showDbTooSmallDialog();
            }
        }
    }

    /**
     * 检查耳机连接状态，如果已连接，prompt是否佩戴
     */
    protected boolean checkEarphoneConnected() {
        boolean ret = true;
        boolean isConnected = CommonUtil.isHeadsetConnected(BaseVideoRecordActi.this);
        if (isConnected) {
            showEarphoneDialog(false);
        } else {
            registerHeadsetReceivers();
            ret = false;
        }
        return ret;
    }

    @Override
    public void onSurfaceCreated() {
        // Passes the on-screen frame size to the camera view; markLayout may be absent from the
        // inflated layout, hence the null check.
        if (markLayout != null) {
            cameraView.setMarkSize(new int[]{markLayout.getWidth(), markLayout.getHeight()});
        }
    }

    /**
     * Releases the recording and resets the timer and retryCount right away, before the user taps;
     * the button only restores the idle UI.
     */
    protected void showDbTooSmallDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this, true);
        dialog.setMessage(R.string.kaihu_db_too_small);
        dialog.setPositiveButton(R.string.kaihu_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateRecordStatus(0);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
        releaseRecording();
        recordSeconds = 0;
        retryCount = 0;
        updateTimeText();
    }

    @Override
    public void onRecordDone() {
        speakerHintText.setText("请保持头像在方框内");
        // In recognizer mode a fresh callback is installed each time before recognition starts. A
        // recognizer error clears the speech-recognition setting through KaihuManager and aborts
        // with the break dialog.
        if (dbMeterEnabled) {
            VoiceRecognizerMgr.getInstance(this)
                    .setCallback(new VoiceRecognizerMgr.VoiceCallback() {
                        @Override
                        public void onResult(String text) {
                            checkRecognizedText(text);
                        }

                        @Override
                        public void onPartialResult(String text) {

                        }

                        @Override
                        public void onError(String msg) {
                            KaihuManager.getInstance().clearSpeechRecognEnabled(BaseVideoRecordActi.this);
                            releaseRecording();
                            showMessageDialog(R.string.kaihu_record_video_break);
                        }
                    })
                    .startRecording();
        }
    }

    @Override
    public void onSurfaceDestroyed() {
        // Surface loss releases both the recording and the camera; the recognizer is released with
        // the application context only when it was in use.
        releaseRecording();
        stopCameraView();
        if (dbMeterEnabled) {
            VoiceRecognizerMgr.getInstance(this).release(getApplicationContext());
        }
    }

    /**
     * The loudness rule is checked before the transcript. An empty threshold accepts any
     * transcript; otherwise it is parsed as a float, so with threshold "0.8" a similarity of 0.75
     * shows the low-rate dialog while 0.85 merges and finishes.
     */
    private void checkRecognizedText(String text) {
        if (validDbTimes < getMinValidDbTimes()) {
            showDbTooSmallDialog();
        } else {
            float similarity = EditDistanceUtil.calculateEditDistance(this, expectedText, text);
            KaiHuLogger.info(TAG, "识别语音：" + text + "\t识别率：" + similarity + "\t" + expectedText);
            if (TextUtils.isEmpty(videoParams.extraTwo) || similarity >= Float.valueOf(videoParams.extraTwo)) {
                mergeAndFinish();
            } else {
                showLowRateDialog();
            }
        }
    }

    /**
     * Merges the camera video (via AssetCache.getCachedPath on videoParams.token) with the
     * recognizer's separately recorded audio. The progress dialog is dismissed and the result
     * returned only in the onFinish callback.
     */
    private void mergeAndFinish() {
        KaiHuLogger.debug(TAG, "mergeVideoAndAudio");
        showLoadingMessage("正在加载...");
        VideoUtil.mergeVideoAndAudio(
                AssetCache.getCachedPath(this, videoParams.token),
                VoiceRecognizerMgr.getInstance(this).getRecordedFilePath(this),
                new PrintHelper.OnPrintFinishCallback() {
                    @Override
                    public void onFinish() {
                        KaiHuLogger.debug(TAG, "onFinish");
                        dismissProgressDialog();
                        finishWithResult();
                    }
                });
    }

    /**
     * Lets the user either reset to the idle state and record again, or accept the low score and
     * merge anyway.
     */
    private void showLowRateDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this, false);
        dialog.setContentText("语音识别率较低，可能影响审核，建议重新录制");
        dialog.setPositiveButton(R.string.kaihu_re_record, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateRecordStatus(0);
            }
        });
        dialog.setNegativeButton(R.string.kaihu_continue_upload, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mergeAndFinish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The same receiver instance is registered twice with different filters; unregisterReceiver in
     * releaseRecording removes both registrations at once.
     */
    private void registerHeadsetReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(getHeadsetReceiver(), filter);
        IntentFilter btFilter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(getHeadsetReceiver(), btFilter);
    }

    /**
     * Finishing is the only way out of this dialog because it cannot be cancelled.
     */
    private void showBreakDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this, true);
        dialog.setMessage(R.string.kaihu_record_video_break);
        dialog.setOkButton(R.string.kaihu_ok, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void updateUploadPrompt() {
        // The prompt from videoParams.mode is shown as HTML only when serverNodes is non-empty and
        // the mode text is non-empty; every other case hides it.
        if (videoParams != null && videoParams.serverNodes != null && videoParams.serverNodes.length != 0) {

            String prompt = videoParams.mode;
            if (TextUtils.isEmpty(prompt)) {
                uploadPromptText.setVisibility(View.GONE);
            } else {
                uploadPromptText.setVisibility(View.VISIBLE);
                uploadPromptText.setText(Html.fromHtml(prompt));
            }

        } else {
            uploadPromptText.setVisibility(View.GONE);
        }
    }

    /**
     * One dialog instance is reused and shown only if not already visible, so repeated headset
     * broadcasts never stack dialogs. Its button dismisses it and returns the UI to the idle
     * state.
     */
    private void showEarphoneDialog(boolean release) {
        if (earphoneDialog == null) {
            earphoneDialog = new ConfirmDialog(this, true);
            earphoneDialog.setContentText("温馨提醒:视频录制过程请勿使用耳机，谢谢。");
            earphoneDialog.setPositiveButton(R.string.kaihu_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    earphoneDialog.dismiss();
                    updateRecordStatus(0);
                }
            });
            earphoneDialog.setCancelable(false);
            earphoneDialog.setCanceledOnTouchOutside(false);
        }
        if (!earphoneDialog.isShowing()) {
            earphoneDialog.show();
        }
        // Broadcast-triggered calls pass true, which stops an in-progress take.
        if (release) {
            releaseRecording();
        }
    }

    private void stopRecording() {
        // Errors from stopRecord are caught and noted in stopFailed so the hint reset and handler
        // cleanup below always run.
        stopFailed = false;
        try {
            cameraView.stopRecord();
        } catch (Exception e) {
            stopFailed = true;
            e.printStackTrace();
            KaiHuLogger.debug(TAG, e.getMessage());
            handleError(e);
        }
        faceHintActive = false;
        speakerHintText.setText("");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    void releaseRecording() {
        // Safe to repeat: the receiver is nulled after unregistering, so later calls from finish,
        // onDestroy or onPause skip it.
        stopRecording();
        if (dbMeterEnabled) {
            VoiceRecognizerMgr.getInstance(this).stopRecording();
        }
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
    }


    @Override
    public void onClick(View v) {
        // The positive button id is shared by the message dialogs that pass this activity as their
        // listener, so confirming one finishes the screen.
        super.onClick(v);
        if (v.getId() == R.id.btn_positive) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // finish already releases these, and both calls are made again here because onDestroy can
        // also run without finish, for example on configuration teardown.
        releaseRecording();
        stopCameraView();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        KaiHuLogger.debug(TAG, "onPause");
        releaseRecording();
        // Set after releasing so that onCameraResumed shows the break dialog when the user comes
        // back.
        wasPaused = true;
    }

    private void handleError(Throwable throwable) {
    }

    @Override
    public void onCameraError(Exception e) {
        e.printStackTrace();
        showMessageDialog(R.string.kaihu_camera_not_free);
        handleError(e);
    }

    @Override
    public void onPreviewError(Exception e) {
        KaiHuLogger.debug(TAG, e.getMessage());
        handleError(e);
        showMessageDialog(R.string.kaihu_record_video_break);
    }

    /**
     * 人脸识别相关
     */
    @Override
    public void onFrame(RectF[] faces, int frameWidth, int frameHeight) {
        // Hints are shown only while faceHintActive; the flag is checked again after the loop
        // because it can change while the frame is processed.
        if (!faceHintActive) {
            speakerHintText.setText("");
            return;
        }
        boolean ret = faces != null && faces.length > 0;
        // The first frame with any face records device support in KaihuPrefs; until then frames
        // are ignored rather than reported as having no face.
        if (ret && !faceDetected) {
            KaihuPrefs.enableSupportFaceDetection(this);
            faceDetected = true;
        }
        if (!faceDetected) {
            return;
        }
        if (!markLayout.isShown()) {
            return;
        }
        int markWidth = markLayout.getWidth();
        int markHeight = markLayout.getHeight();
        // A zero size means the mark has not been laid out yet, so the frame is skipped.
        if (markWidth == 0 || markHeight == 0) {
            return;
        }
        // Margins are a tenth of the mark size: with a 600×800 mark a face must sit 60 px inside
        // the left and right edges, below the top, and 160 px (two margins) above the bottom.
        int marginWidth = markWidth / 10;
        int marginHeight = markHeight / 10;

        ret = false;
        if (faces != null && faces.length > 0) {
            Rect hitRect = new Rect();
            markLayout.getHitRect(hitRect);
            for (RectF faceRect : faces) {
                if (faceRect != null) {
                    // Shifts each face rectangle by half the size difference, centring the frame
                    // on the mark before comparing. This changes the caller's RectF in place.
                    faceRect.offset((markWidth - frameWidth) / 2f, (markHeight - frameHeight) / 2f);
                    KaiHuLogger.debug(TAG, "hitRect:" + hitRect + " faceRect:" + faceRect);
                    if (hitRect.left < faceRect.left - marginWidth
                            && hitRect.top < faceRect.top
                            && hitRect.right > faceRect.right + marginWidth
                            && hitRect.bottom > faceRect.bottom + 2 * marginHeight) {
                        ret = true;
                        break;
                    }
                }
            }
        }
        if (!faceHintActive) {
            speakerHintText.setText("");
            return;
        }
        if (ret) {
            speakerHintText.setText("请保持头像在方框内");
        } else {
            speakerHintText.setText("没有检测到头像，请将脸移入框内");
        }
    }

    protected void updateTimeText() {
        // Seconds are zero-padded to two digits after a fixed "00:" prefix, so 7 gives "00:07".
        String timeStr = "00:" + (recordSeconds < 10 ? "0" + recordSeconds : "" + recordSeconds);
        timeText.setText(timeStr);
    }

    @Override
    public void onRecordError(Exception e) {
        KaiHuLogger.debug(TAG, "onError " + e.getMessage());
        handleError(e);
        releaseRecording();
        showMessageDialog(R.string.kaihu_record_video_break);
    }

    @Override
    protected void initStatusBar() {
        BrokerInfo.H5Info h5Info = QsMgr.getQs(this).getKhH5();
        // A missing H5 info or a colour value of 0 falls back to the default status bar; any other
        // colour tints both the status bar and the title bar.
        if (h5Info == null || h5Info.getH5Color() == 0) {
            super.initStatusBar();
            return;
        }
        int color = h5Info.getH5Color();
        DisplayUtil.setStatusBarColor(getWindow(), color);
        findViewById(R.id.titleLayout).setBackgroundColor(color);
    }

    @Override
    public void finish() {
        // Releasing before super.finish ensures the recorder, recognizer, receivers and camera
        // stop on every finish path, including the dialog buttons.
        releaseRecording();
        stopCameraView();
        super.finish();
    }
}
