/*
 * Runs the camera side of a video-recording screen for subclasses. It reads the recording params
 * from the launch intent, opens the front camera or a fallback when the preview surface appears,
 * picks a video size, camcorder profile and preview size, and sets up a MediaRecorder writing
 * MPEG-4 to a file. Subclasses drive the flow through setRecordState, startRecording,
 * sampleAmplitude and checkDbValid, and supply timerHandler, whose messages releaseRecorder
 * clears. A passing check stores the time text and opens VideoPlayActi with the params, while a
 * too-quiet one offers a retry. Pausing releases the recorder, and on resume a dialog only lets
 * the user leave.
 */
package com.evtanix.plat.kaihu.activity.video;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.d.CameraSizeUtil;
import com.evtanix.plat.kaihu.d.DeviceUtil;
import com.evtanix.plat.kaihu.e.ClickTracker;
import com.evtanix.plat.kaihu.i.FileUtil;
import com.evtanix.plat.kaihu.i.Logger;
import com.evtanix.plat.kaihu.model.SingleVideoParams;
import com.evtanix.plat.kaihu.view.MessageDialog;

import java.io.File;
import java.util.List;

/**
 * Lifecycle hooks, surface callbacks and dialogs can each release the recorder or camera; both
 * release methods tolerate repeated calls.
 */
public abstract class BaseVideoRecordActi extends BaseActivity implements SurfaceHolder.Callback {

    protected SurfaceView surfaceView;
    protected TextView recordInfoView;
    private TextView timeView;
    protected TextView recordButton;
    private TextView downPromptView;
    protected TextView upPromptView;
    protected SingleVideoParams videoParams;//录制时所需相关参数
    protected MediaRecorder mediaRecorder;
    protected Camera camera;
    protected Camera.Size videoSize;
    protected CamcorderProfile camcorderProfile;
    /**
     * Assigned by subclasses; releaseRecorder removes all its messages whenever a recorder is
     * released, so it must be set before any recorder exists.
     */
    protected Handler timerHandler;

    protected int cameraId;
    protected int recordSeconds;// Video recording elapsed time.
    /**
     * Countdown ticks toward the volume check, reset by showDbTooSmallDialog and by subclasses.
     */
    protected int checkCount;
    /**
     * Number of amplitude samples above 10 dB, counted by sampleAmplitude.
     */
    protected int validDbTimes;

    protected View leftLayout;//左边返回
    private View markLayout;//标签
    protected boolean recording = false;// 当前录制状态
    protected boolean paused = false;// 界面是否曾进入暂停

    /**
     * Tried in this order by chooseVideoSize, which stops at the first profile whose frame size
     * the camera lists.
     */
    int[] qualityLevels = new int[]{
            CamcorderProfile.QUALITY_QVGA,
            CamcorderProfile.QUALITY_CIF,
            CamcorderProfile.QUALITY_480P,
            CamcorderProfile.QUALITY_LOW
    };
    /**
     * Tried from smallest upward, so the smallest size the camera supports wins.
     */
    int[][] candidateVideoSizes = new int[][]{
            new int[]{320, 240},
            new int[]{480, 320},
            new int[]{640, 480}
    };

    /**
     * Filled on the first isVideoSizeSupported call; stays null when the camera gives no list.
     */
    private List<Camera.Size> supportedVideoSizes;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitleBarVisible(View.GONE);
        setContentView(R.layout.page_video_record);
        setMidText(R.string.video_title);
        setLeftLayoutVisible(View.VISIBLE);
        setRightClickType(3);

        initViews();
        String jsParams = getIntent().getStringExtra("videoParam");
        // The extra is parsed only when non-empty; otherwise default params are created, so
        // videoParams is set either way.
        if (!TextUtils.isEmpty(jsParams)) {
            videoParams = new SingleVideoParams();
            videoParams.parse(jsParams);
        }
        if (videoParams == null) {
            videoParams = new SingleVideoParams();
        }
        // Dispatches to the subclass override, which may start its prompt playback here.
        setRecordState(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // paused is only true after an onPause, so the first resume shows nothing; a later one
        // reports the interrupted recording.
        if (paused) {
            showBreakDialog();
        }
        paused = false;
        onEventWithQsName("g_page_spjz_dxsp");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log("BaseVideoRecordActi", "onPause");
        // A recording does not survive a pause: the recorder is released here, and onResume then
        // offers only to leave.
        stopRecording();
        paused = true;
    }

    @Override
    public void onDestroy() {
        stopRecording();
        releaseCamera();
        super.onDestroy();
    }

    @Override
    public void finish() {
        releaseRecorder();
        // Both release methods check for null and clear their fields, so finish followed by
        // onDestroy or surfaceDestroyed releases each resource once.
        releaseCamera();
        super.finish();
    }

    //初始化
    private void initViews() {
        surfaceView = (SurfaceView) findViewById(R.id.sf_view_video);
        timeView = (TextView) findViewById(R.id.tv_time);
        recordInfoView = (TextView) findViewById(R.id.tv_record_info);
        recordInfoView.setMaxLines(2);
        recordButton = (TextView) findViewById(R.id.iv_record);
        leftLayout = findViewById(R.id.page_video_leftLayout);
        downPromptView = (TextView) findViewById(R.id.video_down_prompt);
        upPromptView = (TextView) findViewById(R.id.video_up_prompt);
        downPromptView.setBackgroundResource(R.drawable.video_down_prompt);
        upPromptView.setBackgroundResource(R.drawable.video_up_prompt);
        markLayout = findViewById(R.id.mark_layout);
        updatePromptText();
        // Kept disabled until a subclass enables it, for example after its prompt.
        recordButton.setEnabled(false);
        recordButton.setOnClickListener(this);
        leftLayout.setOnClickListener(this);
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The camera opens in surfaceCreated, once this callback reports the surface.
        surfaceView.getHolder().addCallback(this);
    }

    private void updatePromptText() {
        SpannableString upPromptStr = null;
        if (DeviceUtil.isSpecialDevice(that)) {
            String upPrompt = getString(R.string.video_up_prompt_2);
            upPromptStr = new SpannableString(upPrompt);
            // Characters 11 up to 15, end exclusive, turn red; the offsets are fixed, so the
            // string must be at least 15 characters long or setSpan throws.
            upPromptStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 11, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            String upPrompt = getString(R.string.video_up_prompt);
            upPromptStr = new SpannableString(upPrompt);
            // Same for characters 7 up to 11; this string must be at least 11 characters long.
            upPromptStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 7, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        upPromptView.setText(upPromptStr);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.page_video_leftLayout) {
            finish();
        } else if (v.getId() == R.id.btn_positive) {
            finish();
        }
    }

    //提示视频录制已被中断
    private void showBreakDialog() {
        final MessageDialog dialog = new MessageDialog(that, true);
        dialog.setMessage(R.string.record_video_break);
        dialog.setSingleButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Finishing is the only choice; the interrupted recording is not resumed.
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    //检测录音的音量
    protected void sampleAmplitude() {
        if (mediaRecorder != null) {
            int db = 0;
            // getMaxAmplitude gives the peak since the previous call, divided here by 600 in
            // integer math. For example, 2400 gives ratio 4 and 20*log10(4) ≈ 12.04, truncated to
            // 12, which counts. 2399 gives ratio 3 and 9, which does not, so a sample counts only
            // at peaks of 2400 or more.
            int ratio = mediaRecorder.getMaxAmplitude() / 600;
            // The ratio > 1 guard keeps log10 away from 0; ratios of 0 or 1 leave db at 0.
            if (ratio > 1) db = (int) (20 * Math.log10(ratio));
            if (db > 10) {
                validDbTimes++;
            }
            Logger.log("BaseVideoRecordActi", "db " + db);
        }
    }

    /**
     * 检测当前录音是否有效，并作出相应的处理
     */
    protected void checkDbValid() {
        Logger.log("BaseVideoRecordActi", "checkDbVaild validDbTimes " + validDbTimes);
        // Subclasses set the threshold through getMinValidDbTimes; with this class's default of 0,
        // any count passes.
        if (validDbTimes >= getMinValidDbTimes()) {
            finishWithVideo();
        } else {//无效
            showDbTooSmallDialog();
        }
    }

    /**
     * @return 最小的有效录音数
     */
    protected int getMinValidDbTimes() {
        return 0;
    }

    // 录音分贝检测很小的时候
    protected void showDbTooSmallDialog() {
        final MessageDialog dialog = new MessageDialog(that, true);
        dialog.setMessage(R.string.db_too_small);
        dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {

            @Override
            public void onClick(View v) {//重新录制
                // Retry goes back to state 0, where the subclass replays its prompt.
                setRecordState(0);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
        // Releasing stops a running recorder, clears all timer messages and sets recording to
        // false before the user chooses to retry.
        releaseRecorder();
        recordSeconds = 0;
        checkCount = 0;
        updateTimeText();
    }

    //完成录音
    protected void finishWithVideo() {
        // The displayed time text, for example 00:07, is kept as the recorded length.
        videoParams.recordTime = timeView.getText().toString().trim();
        // A recorder that fails to stop leaves no usable file, so the break dialog shows instead.
        if (!releaseRecorder()) {
            showErrorDialog(R.string.record_video_break);
            return;
        }
        // finish releases again, but the recorder is already null, so only the camera is released.
        finish();
        goTo(VideoPlayActi.createIntent(that, videoParams));
    }

    /**
     * 选择合适的视频大小，主要用来设置MediaRecorder的录制大小
     */
    @TargetApi(11)
    private void chooseVideoSize(Camera camera) {
        // Stops at the first supported candidate; with no size list from the camera every
        // candidate counts as supported, so 320x240 is taken.
        for (int i = 0; i < candidateVideoSizes.length; i++) {
            if (isVideoSizeSupported(candidateVideoSizes[i][0], candidateVideoSizes[i][1])) {
                videoSize = camera.new Size(candidateVideoSizes[i][0], candidateVideoSizes[i][1]);
                break;
            }
        }
        // Applies when a size list exists, none of the three candidates is on it, and no earlier
        // surface already set videoSize.
        if (videoSize == null) {
            videoSize = camera.new Size(320, 240);// 默认大小
        }
        logSize("BestVideoSize", videoSize);

        if (Build.VERSION.SDK_INT >= 11) {// >= Build.VERSION_CODES.HONEYCOMB
            // Each available profile overwrites camcorderProfile, and the loop stops at the first
            // whose frame size is supported. If none is supported, the last available profile
            // stays. Below API 11 this block does not set a profile.
            for (int quality : qualityLevels) {
                if (CamcorderProfile.hasProfile(cameraId, quality)) {
                    camcorderProfile = CamcorderProfile.get(cameraId, quality);
                    Logger.log("BaseVideoRecordActi", "videoWid " + camcorderProfile.videoFrameWidth + " videoHei " + camcorderProfile.videoFrameHeight);
                    Logger.log("BaseVideoRecordActi", "videoFrameRate " + camcorderProfile.videoFrameRate);
                    Logger.log("BaseVideoRecordActi", "videoBitRate " + camcorderProfile.videoBitRate);
                    Logger.log("BaseVideoRecordActi", "audioBitRate " + camcorderProfile.audioBitRate);
                    Logger.log("BaseVideoRecordActi", "audioChannels " + camcorderProfile.audioChannels);
                    Logger.log("BaseVideoRecordActi", "audioSampleRate " + camcorderProfile.audioSampleRate);

                    if (isVideoSizeSupported(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight)) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * 检测是否支持某个视频宽高，无法获取支持列表时视为支持
     */
    @TargetApi(11)
    private boolean isVideoSizeSupported(int wid, int hei) {
        if (Build.VERSION.SDK_INT >= 11) {
            if (supportedVideoSizes == null) {
                // Reads from the camera field rather than the parameter, so the camera must
                // already be open.
                supportedVideoSizes = camera.getParameters().getSupportedVideoSizes();
                if (supportedVideoSizes != null) {
                    for (Camera.Size size : supportedVideoSizes) {
                        logSize("supportVidoeSize", size);
                    }
                }
            }

            // A null list, like any API below 11, makes every size count as supported.
            if (supportedVideoSizes != null) {
                for (Camera.Size size : supportedVideoSizes) {
                    if (size.height == hei && size.width == wid) {
                        return true;
                    }
                }
                return false;
            }
        }
        return true;
    }

    //选择最好合适的预览尺寸
    private void chooseBestPreviewSize(Camera camera) {
        Camera.Size size = null;
        List<Camera.Size> previewSizes = camera.getParameters().getSupportedPreviewSizes();
        // Runs only once a profile exists; the helper gets the video height, then the width. A
        // preview size exactly matching the profile's frame size is the fallback.
        if (previewSizes != null && camcorderProfile != null) {
            size = CameraSizeUtil.getOptimalSize(previewSizes, videoSize.height, videoSize.width, true);
            if (size == null) {
                for (Camera.Size s : previewSizes) {
                    if (s.width == camcorderProfile.videoFrameWidth && s.height == camcorderProfile.videoFrameHeight) {
                        size = s;
                        break;
                    }
                }
            }
        }
        // When nothing matches, the camera keeps its current preview size.
        if (size != null) {
            logSize("BestPreviewSize", size);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(size.width, size.height);
            camera.setParameters(parameters);
        }
    }

    // 打开前置摄像头，没有前置时使用最后一个摄像头
    private void openCamera() {
        int facing = -1;
        int num = Camera.getNumberOfCameras();
        int lastIndex = 0;
        // The first front camera wins. Otherwise lastIndex ends as num - 1, the last index
        // examined, and with no cameras it stays 0.
        for (int i = 0; i < num; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                facing = i;
                break;
            }
            lastIndex = i;
        }
        if (facing == -1) {
            facing = lastIndex;
        }
        Log.d("BaseVideoRecordActi", "cameraId " + facing);
        cameraId = facing;
        // Camera.open throws a RuntimeException when it cannot connect; the finally block then
        // shows the dialog because camera is still null.
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ClickTracker.reportError(that, "BaseVideoRecordActi", null, e);
        } finally {
            if (camera == null) {
                showErrorDialog(R.string.camera_not_free);
                ClickTracker.reportError(that, "BaseVideoRecordActi", null, new NullPointerException("camera open is null, so fail"));
            }
        }
    }

    //根据屏幕旋转设置预览方向
    private void setCameraOrientation(Camera camera) {
        try {

            camera.setDisplayOrientation(calcDisplayOrientation(cameraId));
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog(R.string.camera_not_free);
        }
    }

    private void logPreviewSizes(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        logSize("preview size ", parameters.getPreviewSize());
        logSize("picture size ", parameters.getPictureSize());
    }

    private void logSize(String tag, Camera.Size size) {
        Logger.log("BaseVideoRecordActi", tag + " wid: " + size.width + " hei: " + size.height);
    }

    /**
     * 计算摄像头拍摄画面旋转到当前角度所需要的度数
     *
     * @param cameraId 摄像头id
     */
    private int calcDisplayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        // 获得当前设备的旋转角度
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display c = wm.getDefaultDisplay();
        int degrees = 0;
        // Any other rotation value leaves degrees at 0.
        switch (c.getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        // Front cameras are mirrored, so the sum is negated. Orientation 270 at rotation 0 gives
        // (270+0)%360 = 270, then (360-270)%360 = 90. A back camera with orientation 90 at
        // rotation 90 gives (90-90+360)%360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    //释放camera资源
    private void releaseCamera() {
        if (camera != null) {
            // Each step has its own try so a failing stopPreview still lets release run; the
            // finally nulls the field even when release fails.
            try {
                camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                camera = null;
            }
        }
    }

    //开始录制
    protected boolean startRecording() {
        if (camera != null) {
            try {
                mediaRecorder = new MediaRecorder();
                mediaRecorder.reset();
                try {
                    // The camera is unlocked so MediaRecorder can take it over; a failure here is
                    // only logged and setup continues.
                    camera.unlock();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mediaRecorder.setCamera(camera);
                //设置录制视频的方向
                Camera.CameraInfo recordInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, recordInfo);
                // For a front camera, display orientation 270 gives hint 90 and anything else 270;
                // the front example above, with display 90, records with hint 270. Back cameras
                // always get 90, whatever the screen rotation.
                if (recordInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    if (calcDisplayOrientation(cameraId) == 270) {
                        mediaRecorder.setOrientationHint(90);
                    } else {
                        mediaRecorder.setOrientationHint(270);
                    }
                } else {
                    mediaRecorder.setOrientationHint(90);
                }

                // MediaRecorder setters follow its state order: sources, then output format, then
                // encoders, output file and sizes, then prepare and start. Moving a call across
                // these groups makes it throw IllegalStateException.
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

                //视频录制输出路径
                File videoFile = FileUtil.getVideoFile(that);
                // Any old file at the path is deleted first, and the path is kept in videoParams
                // for the playback screen.
                if (videoFile.exists()) {
                    videoFile.delete();
                }
                videoParams.videoPath = videoFile.getAbsolutePath();
                mediaRecorder.setOutputFile(videoParams.videoPath);

                // Frame size comes from videoSize; only rates, channels and bit rates come from
                // the profile, whose own frame size is unused here.
                if (videoSize != null) {
                    mediaRecorder.setVideoSize(videoSize.width, videoSize.height);
                }
                if (camcorderProfile != null) {
                    mediaRecorder.setAudioEncodingBitRate(camcorderProfile.audioBitRate);
                    mediaRecorder.setAudioChannels(camcorderProfile.audioChannels);
                    mediaRecorder.setAudioSamplingRate(camcorderProfile.audioSampleRate);
                    mediaRecorder.setVideoFrameRate(camcorderProfile.videoFrameRate);
                    mediaRecorder.setVideoEncodingBitRate(camcorderProfile.videoBitRate);
                }
                mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());

                mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {
                        // Errors during recording end it and show the break dialog.
                        Logger.log("BaseVideoRecordActi", "onError " + what);
                        String err = "onError what " + what;
                        ClickTracker.reportError(that, "BaseVideoRecordActi", err, null);
                        stopRecording();
                        showErrorDialog(R.string.record_video_break);
                    }
                });
                mediaRecorder.prepare();
                mediaRecorder.start();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                ClickTracker.reportError(that, "BaseVideoRecordActi", null, e);
                // In the shown subclass, recording turns true only after this method returns true,
                // so on this path releaseRecorder skips stop and only releases the partial
                // recorder.
                stopRecording();
                showErrorDialog(R.string.record_video_break);
            }
        }
        // False when no camera is open or setup failed; callers enter the recording state only on
        // true.
        return false;
    }

    // 显示错误对话框
    private void showErrorDialog(int msgRes) {
        final MessageDialog dialog = new MessageDialog(that, true);
        dialog.setMessage(msgRes);
        // The button goes to this activity's onClick, and since the dialog is not cancelable, that
        // button is the only way out.
        dialog.setPositiveButton(R.string.close, this);
        dialog.setCancelable(false);
        dialog.show();
    }

    //释放MediaRecorder资源
    private boolean releaseRecorder() {
        // Returns true when there is no recorder or stop succeeded, and false only when stop
        // threw, which finishWithVideo treats as an unusable recording.
        boolean stopped = true;
        if (mediaRecorder != null) {
            // stop is called only for a started recording, since MediaRecorder throws on stop
            // before start.
            if (recording) {// 停止和释放recorder
                try {
                    mediaRecorder.stop();
                } catch (Exception e) {
                    stopped = false;
                    e.printStackTrace();
                    Logger.log("BaseVideoRecordActi", e.getMessage());
                    ClickTracker.reportError(that, "BaseVideoRecordActi", null, e);
                }
            }
            try {
                mediaRecorder.release();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("BaseVideoRecordActi", e.getMessage());
                ClickTracker.reportError(that, "BaseVideoRecordActi", null, e);
            }
            // Removing every message ends the subclass's clock, sampling and countdown loops
            // together with the recorder.
            timerHandler.removeCallbacksAndMessages(null);
            mediaRecorder = null;
            recording = false;
        }
        return stopped;
    }

    protected void updateTimeText() {
        String timeStr = "00:";
        // Seconds only, padded to two digits: 7 gives 00:07 and 42 gives 00:42. Seconds are not
        // carried into minutes, so 75 gives 00:75.
        if (recordSeconds < 10) {
            timeStr += "0" + recordSeconds;
        } else {
            timeStr += recordSeconds + "";
        }
        timeView.setText(timeStr);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("BaseVideoRecordActi", "surfaceCreated");
        openCamera();
        // If openCamera failed it has already shown its dialog, and nothing else runs.
        if (camera != null) {
            try {
                // Order matters: videoSize must exist before adjustSurfaceSize and
                // chooseBestPreviewSize, which also needs the profile chosen with it. The preview
                // display is attached only after the parameters are set.
                setCameraOrientation(camera);
                chooseVideoSize(camera);
                adjustSurfaceSize(videoSize.height, videoSize.width);
                chooseBestPreviewSize(camera);
                logPreviewSizes(camera);
                recordSeconds = 0;
                updateTimeText();
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("BaseVideoRecordActi", e.getMessage());
                ClickTracker.reportError(that, "BaseVideoRecordActi", null, e);
                showErrorDialog(R.string.record_video_break);
            }
        }
    }

    //重置预览SurfaceView的大小，主要为了适配不同的手机屏幕大小
    private void adjustSurfaceSize(int videoHeight, int videoWidth) {
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        int measureWidth = surfaceView.getWidth();
        int measureHeight = surfaceView.getHeight();
        Logger.log("BaseVideoRecordActi", "初始化的surface wid " + measureWidth + " hei " + measureHeight);
        // The view is sized to the rotated video, height by width. For 320x240 on a 1080x1920
        // surface, realWidth = 240*1920/320 = 1440, too wide, and realHeight = 320*1080/240 =
        // 1440, which fits, so the view becomes 1080x1440.
        int realWidth = videoHeight * measureHeight / videoWidth; //实际宽，取最合适的宽
        int realHeight = videoWidth * measureWidth / videoHeight; //实际高，取最合适的高
        Logger.log("BaseVideoRecordActi", "需要重置的surface wid " + realWidth + " hei " + realHeight);
        // At most one dimension changes; the other keeps its layout value.
        if (realWidth <= measureWidth) {
            layoutParams.width = realWidth;
        } else if (realHeight <= measureHeight) {
            layoutParams.height = realHeight;
        }
        surfaceView.setLayoutParams(layoutParams);
    }

    //设置录制状态，0为初始状态，1为开始录制
    void setRecordState(int state) {
        // Subclass overrides call this first, then add their own button and playback handling.
        if (state == 0) {
            timeView.setVisibility(View.GONE);
            upPromptView.setVisibility(View.VISIBLE);
            downPromptView.setVisibility(View.VISIBLE);
            recordInfoView.setTextColor(getResources().getColor(R.color.white));
            markLayout.setVisibility(View.GONE);
        } else if (state == 1) {
            timeView.setVisibility(View.VISIBLE);
            upPromptView.setVisibility(View.GONE);
            downPromptView.setVisibility(View.GONE);
            markLayout.setVisibility(View.VISIBLE);
        }
    }

    //停止录制
    void stopRecording() {
        // Subclasses extend this to stop their own playback as well.
        releaseRecorder();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Size changes are only logged; the camera and preview are not reconfigured.
        Log.d("BaseVideoRecordActi", "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("BaseVideoRecordActi", "surfaceDestroyed");
        // Recorder and camera go with the surface; the next surfaceCreated reopens the camera from
        // scratch.
        releaseRecorder();
        releaseCamera();
    }
}
