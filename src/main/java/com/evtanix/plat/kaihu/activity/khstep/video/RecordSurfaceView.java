/*
 * A SurfaceView that opens an Android camera when its surface is created, shows a live preview and
 * records H.264 MP4 video, with optional AAC audio, through MediaRecorder. When inflated, the view
 * registers itself as the surface callback. surfaceCreated then calls openCamera, which picks a
 * camera and runs startPreview. startPreview sets the display orientation, chooses videoSize and
 * camcorderProfile, resizes the view to match and sets a preview size. startRecord reuses that
 * camera, size and profile and can start face detection whose rectangles are mapped into view
 * coordinates. stopRecord clears recorder, which the face callback checks, and releaseCamera tears
 * down the camera.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evtanix.plat.kaihu.support.CameraManager2;
import com.evtanix.plat.kaihu.util.DisplayUtil;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class RecordSurfaceView extends SurfaceView implements CameraRecorder, SurfaceHolder.Callback {
    /**
     * Filled once by loadVideoSizes and never reset. Null means the list is unavailable, and
     * isSupportedSize then accepts every size.
     */
    private List<Camera.Size> supportedVideoSizes;
    /**
     * Chosen in selectVideoSize and never null after it. It is used as the recorder's frame size,
     * swapped into adjustSurfaceSize, and passed to the preview-size search.
     */
    private Camera.Size videoSize;
    /**
     * The first profile in qualityLevels whose frame size the camera supports, or the last
     * available one if none match. It stays null if no listed quality has a profile.
     */
    private CamcorderProfile camcorderProfile;
    private RecorderListener recordListener;
    private StateListener previewListener;
    protected Camera camera;
    protected MediaRecorder recorder;
    private boolean frontFacing;
    private int cameraId;
    /**
     * Set by setMarkSize and only read on long screens; index 1 over index 0 forms the target
     * ratio in findBestVideoSize.
     */
    private int[] realPreviewSize;
    private ErrorListener cameraListener;
    private FrameListener faceDetectionListener;
    // 依次尝试的录制质量
    int[] qualityLevels = {
            CamcorderProfile.QUALITY_QVGA,
            CamcorderProfile.QUALITY_CIF,
            CamcorderProfile.QUALITY_480P,
            CamcorderProfile.QUALITY_LOW,
    };

    /**
     * Width and height pairs tried in order on screens that are not long; the first one the camera
     * supports becomes videoSize.
     */
    int[][] previewSizes = {
            {320, 240},
            {480, 320},
            {640, 480}
    };


    /**
     * Only onFinishInflate registers the surface callback, so a view built in code with this
     * constructor never opens the camera by itself.
     */
    public RecordSurfaceView(Context context) {
        super(context);
    }


    public RecordSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置录制区域大小,小视频
     *
     * @param videoWid 录制区域宽
     * @param videoHei 录制区域高
     */
    private void adjustSurfaceSize(int videoWid, int videoHei) {
        // getLayoutParams must be non-null here, so the view has to be attached to a parent before
        // startPreview runs.
        ViewGroup.LayoutParams params = getLayoutParams();
        int surfaceWid = getWidth();
        int surfaceHei = getHeight();
        KaiHuLogger.debug("RecordSurfaceView", "初始化的surface wid " + surfaceWid + " hei " + surfaceHei);
        // 按录制区域比例缩小宽或高，使其不超出原 surface
        int setWid = surfaceHei * videoWid / videoHei;
        int setHei = surfaceWid * videoHei / videoWid;
        KaiHuLogger.debug("RecordSurfaceView", "需要重置的surface wid " + setWid + " hei " + setHei);
        // Example: a 1080x1920 surface with videoWid 240 and videoHei 320 gives setWid 1440, which
        // is too wide. setHei is then 1080*320/240 = 1440, which fits within 1920, so only the
        // height shrinks to 1440.
        if (setWid <= surfaceWid) {
            params.width = setWid;
        } else if (setHei <= surfaceHei) {
            params.height = setHei;
        }
        setLayoutParams(params);
    }

    /**
     * 选择一个比较小的录制尺寸
     */
    private void selectVideoSize(Camera camera) {
        // Long screens pick a size by aspect ratio; other screens take the first supported entry
        // of previewSizes.
        boolean longScreen = DisplayUtil.isLongScreen(getContext());
        if (!longScreen) {
            for (int[] size : previewSizes) {
                if (isSupportedSize(size[0], size[1])) {//长*宽
                    videoSize = camera.new Size(size[0], size[1]);
                    break;
                }
            }
        } else {
            videoSize = findBestVideoSize();
        }
        // 320x240 is used even when the camera does not list it, so videoSize is never null
        // afterwards.
        if (videoSize == null) {
            videoSize = camera.new Size(320, 240);
        }

        logSize("BestVideoSize", videoSize);

        // Each quality that has a profile overwrites camcorderProfile, and the loop stops at the
        // first one whose frame size is supported. If none match, the last available profile
        // remains.
        for (int quality : qualityLevels) {
            if (CamcorderProfile.hasProfile(cameraId, quality)) {
                camcorderProfile = CamcorderProfile.get(cameraId, quality);
                KaiHuLogger.debug("RecordSurfaceView", "videoWid " + camcorderProfile.videoFrameWidth + " videoHei " + camcorderProfile.videoFrameHeight);
                KaiHuLogger.debug("RecordSurfaceView", "videoFrameRate " + camcorderProfile.videoFrameRate);
                KaiHuLogger.debug("RecordSurfaceView", "videoBitRate " + camcorderProfile.videoBitRate);
                KaiHuLogger.debug("RecordSurfaceView", "audioBitRate " + camcorderProfile.audioBitRate);
                KaiHuLogger.debug("RecordSurfaceView", "audioChannels " + camcorderProfile.audioChannels);
                KaiHuLogger.debug("RecordSurfaceView", "audioSampleRate " + camcorderProfile.audioSampleRate);
                if (isSupportedSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight)) {
                    break;
                }
            }
        }
    }

    private void logSize(String tag, Camera.Size size) {
        KaiHuLogger.debug("RecordSurfaceView", tag + " wid: " + size.width + " hei: " + size.height);
    }

    private void logCameraSizes(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        logSize("preview size ", parameters.getPreviewSize());
        logSize("picture size ", parameters.getPictureSize());
    }


    private Camera.Size findBestVideoSize() {
        // With no supported-size list, null is returned and selectVideoSize falls back to 320x240.
        if (!loadVideoSizes()) {
            return null;
        }
        // Falls back to the screen size when setMarkSize was not called.
        if (realPreviewSize == null) {
            realPreviewSize = DisplayUtil.getScreenSize(getContext());
        }
        Camera.Size result = null;
        // Camera sizes are compared as width over height, so a realPreviewSize of {480, 640} gives
        // a ratio of 1.333.
        final float ratio = (float) realPreviewSize[1] / (float) realPreviewSize[0];
        float difference = Float.MAX_VALUE;
        // 选宽高比不小于屏幕比例且最接近的录制尺寸
        for (Camera.Size s : supportedVideoSizes) {
            // One device model raises the minimum width to 720; every other model accepts widths
            // from 300.
            int minWid = 300;
            if ("OPPO R11s Plust".equals(Build.MODEL)) {
                minWid = 720;
            }
            // Only sizes between 300 (or 720) and 1000 wide and between 200 and 1000 high are
            // considered.
            if (s.width >= minWid
                    && s.height >= 200
                    && s.width <= 1000
                    && s.height <= 1000) {
                float difs = (float) s.width / (float) s.height - ratio;
                KaiHuLogger.debug("RecordSurfaceView", "mRealPreviewSize[1]:" + realPreviewSize[1] + " mRealPreviewSize[0]:" + realPreviewSize[0] + " ratio:" + ratio
                        + " s.width:" + s.width + " s.height:" + s.height + " difference:" + difs + " minDifference:" + difference);
                // Keeps the size whose aspect is at least the ratio and exceeds it least, with the
                // smaller width winning a tie. With a ratio of 1.333, 640x480 (excess 0) beats
                // 720x480 (excess 0.167), and sizes narrower than the ratio are never chosen.
                if (difs >= 0 && (difs < difference || (difs == difference && result != null && s.width < result.width))) {
                    result = s;
                    difference = difs;
                }
            }
        }

        return result;
    }


    private boolean loadVideoSizes() {
        // Needs camera to be open, and queries it only while the cache is empty. Below HONEYCOMB
        // the list stays null. getSupportedVideoSizes returns null when video does not have sizes
        // separate from preview.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && supportedVideoSizes == null) {
            supportedVideoSizes = camera.getParameters().getSupportedVideoSizes();
            if (null != supportedVideoSizes) {
                for (Camera.Size s : supportedVideoSizes) {
                    logSize("supportVidoeSize", s);
                }
            }
        }
        return supportedVideoSizes != null;
    }

    private boolean isSupportedSize(int wid, int hei) {
        if (loadVideoSizes()) {
            for (Camera.Size support : supportedVideoSizes) {
                if (support.height == hei && support.width == wid) {
                    return true;
                }
            }
            return false;
        } else {
            // Without a list every size counts as supported, so the first previewSizes entry and
            // the first available profile are accepted.
            return true;
        }
    }

    /**
     * 优化了一下预览分辨率
     */
    private void setBestPreviewSize(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        List<android.hardware.Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size size = null;
        // Nothing changes unless both the size list and camcorderProfile exist. videoSize is
        // passed with height first.
        if (null != sizes && null != camcorderProfile) {
            size = CameraManager2.getOptimalSize(sizes, videoSize.height, videoSize.width, true);
            // If the helper finds nothing, the fallback is a preview size exactly equal to the
            // profile's frame size.
            if (size == null) {
                for (Camera.Size s : sizes) {
                    if (s.width == camcorderProfile.videoFrameWidth
                            && s.height == camcorderProfile.videoFrameHeight
                            ) {
                        size = s;
                        break;
                    }
                }
            }
        }


        if (null != size) {
            logSize("BestPreviewSize", size);
            // Parameters are fetched again before setting, and the preview size is left unchanged
            // when no candidate was found.
            parameters = camera.getParameters();
            parameters.setPreviewSize(size.width, size.height);
            camera.setParameters(parameters);
        }
    }


    @Override
    public void startRecord(File outFile, boolean enableAudio) throws Exception {
        // The MediaRecorder calls below follow its required order: camera, then sources, then
        // output format, then encoders, file and size, then prepare and start. Moving a call
        // across these steps makes MediaRecorder throw an IllegalStateException.
        recorder = new MediaRecorder();
        recorder.reset();
        try {
            // unlock hands the camera to MediaRecorder; a failure is only logged, and a later step
            // then fails if the camera is still locked.
            camera.unlock();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        recorder.setCamera(camera);

        //录制时的摄像头方向
        Camera.CameraInfo recordInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, recordInfo);
        // A front camera whose display orientation is 270 is tagged 90, and other front
        // orientations are tagged 270. A back camera is always tagged 90. This call also refreshes
        // displayRotation for the face matrix.
        if (recordInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            int displayOrientation = getCameraDisplayOrientation(cameraId);
            if (displayOrientation == 270) {
                recorder.setOrientationHint(90);
            } else {
                recorder.setOrientationHint(270);
            }
        } else {
            recorder.setOrientationHint(90);
        }
        if (enableAudio) {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);


        if (enableAudio) {
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        }
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        // Any existing output file is deleted first so the recorder writes a new file.
        if (outFile.exists()) {
            outFile.delete();
        }

        recorder.setOutputFile(outFile.getAbsolutePath());
        if (videoSize != null) {
            recorder.setVideoSize(videoSize.width, videoSize.height);
        }

        if (camcorderProfile != null) {
            recorder.setAudioEncodingBitRate(camcorderProfile.audioBitRate);
            recorder.setAudioChannels(camcorderProfile.audioChannels);
            recorder.setAudioSamplingRate(camcorderProfile.audioSampleRate);
            recorder.setVideoFrameRate(camcorderProfile.videoFrameRate);
            int videoBitRate = camcorderProfile.videoBitRate;
            // Example: 12,000,000 bps becomes 1,200,000, 800,000 becomes 400,000, and anything at
            // or below 700,000 is kept.
            if (videoBitRate > 1000000) {
                videoBitRate /= 10;
            } else if (videoBitRate > 700000) {
                videoBitRate /= 2;
            }
            recorder.setVideoEncodingBitRate(videoBitRate);
        }

        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                if (recordListener != null) {
                    // The recorder's error code is wrapped in an exception message because the
                    // listener only takes an exception.
                    recordListener.onRecordError(new IllegalAccessException("start record onError " + what));
                }
            }
        });
        recorder.prepare();
        recorder.start();
        // onRecordDone fires as soon as recording starts, not when it ends.
        if (recordListener != null) {
            recordListener.onRecordDone();
        }

        // Face detection starts only if a frame listener is set and the camera reports at least
        // one detectable face. It is posted so it runs later on the UI thread.
        if (faceDetectionListener != null && camera.getParameters().getMaxNumDetectedFaces() > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int wid = getWidth();
                        int hei = getHeight();
                        int[] size;
                        // Picks the order of the view's sides passed to the face matrix and to
                        // onFrame, based on view shape and displayRotation. For example, a
                        // portrait 1080x1920 view at rotation 90 keeps {1080, 1920}.
                        if ((hei > wid && (displayRotation == 0 || displayRotation == 180)) || (wid > hei && (displayRotation == 90 || displayRotation == 270))) {
                            size = new int[]{hei, wid};
                        } else {
                            size = new int[]{wid, hei};
                        }
                        // Maps camera face coordinates (-1000 to 1000) into view pixels: it
                        // mirrors for a front camera, rotates, scales by size/2000, then shifts by
                        // half the size. Example: back camera, rotation 90, size {1080, 1920}. The
                        // point (1000, 0) becomes (0, 1000), then (0, 960), then (540, 1920).
                        faceMatrix.setScale(frontFacing ? -1 : 1, 1);
                        faceMatrix.postRotate(displayRotation);
                        faceMatrix.postScale(size[0] / 2000f, size[1] / 2000f);
                        faceMatrix.postTranslate(size[0] / 2f, size[1] / 2f);
                        // onFrame receives size[0] first and size[1] second.
                        final int previewHei = size[0];
                        final int previewWid = size[1];
                        camera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
                            @Override
                            public void onFaceDetection(Camera.Face[] faces, Camera camera) {
                                // stopRecord() clears recorder, so callbacks arriving after recording
                                // ends are dropped.
                                if (recorder == null) {
                                    //录制已经停止，过滤较快的数据
                                    return;
                                }
                                // The shared empty array is sent when the camera reports no faces,
                                // so the listener never gets null.
                                RectF[] rectFaces = EMPTY_FACES;
                                if (faces != null && faces.length > 0) {
                                    rectFaces = new RectF[faces.length];
                                    for (int i = 0; i < rectFaces.length; i++) {
                                        rectFaces[i] = new RectF(faces[i].rect);
                                        faceMatrix.mapRect(rectFaces[i]);
                                    }
                                }
                                if (faceDetectionListener != null) {
                                    faceDetectionListener.onFrame(rectFaces, previewHei, previewWid);
                                }
                            }
                        });
                        camera.startFaceDetection();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });

        }
    }

    /**
     * Written by getCameraDisplayOrientation, called from applyDisplayOrientation and startRecord,
     * and read by the face matrix.
     */
    private int displayRotation; //旋转角度

    /**
     * 获取相机的翻转角度
     */
    public int getCameraDisplayOrientation(int cameraId) {
        // Example: a front camera mounted at 270 with the screen at ROTATION_0 gives (270+0)%360 =
        // 270, then (360-270)%360 = 90. A back camera mounted at 90 gives (90-0+360)%360 = 90.
        displayRotation = 90;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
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
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            displayRotation = (info.orientation + degrees) % 360;
            displayRotation = (360 - displayRotation) % 360;
        } else {
            displayRotation = (info.orientation - degrees + 360) % 360;
        }
        return displayRotation;
    }

    @Override
    public void releaseCamera() {
        if (camera != null) {
            try {
                // Face detection is stopped first and its errors are ignored, so preview stop and
                // release still run.
                if (camera.getParameters().getMaxNumDetectedFaces() > 0) {
                    camera.setFaceDetectionListener(null);
                    camera.stopFaceDetection();
                }
            } catch (Exception ignored) {
            }
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // camera is cleared even when release throws, so later calls skip this block.
                // recorder is not touched here.
                camera = null;
            }
        }
    }

    @Override
    public void stopRecord() throws Exception {
        //释放部分
        Exception exception = null;
        if (recorder != null) {
            try {
                // Face detection is stopped before the recorder so no callback sees a recorder
                // being torn down.
                if (camera.getParameters().getMaxNumDetectedFaces() > 0) {
                    camera.setFaceDetectionListener(null);
                    camera.stopFaceDetection();
                }
            } catch (Exception ignored) {

            }
            try {
                // MediaRecorder.stop throws if it is called too soon after start. The error is
                // kept so release still runs.
                recorder.stop();
            } catch (Exception e) {
                exception = e;
                e.printStackTrace();
            }
            try {
                recorder.release();
            } catch (Exception e) {
                // A release failure replaces any stop failure, so only the last one is rethrown.
                exception = e;
                e.printStackTrace();
            }
            // recorder is cleared before rethrowing, so face callbacks and getMaxAmplitude see
            // recording as stopped even on failure.
            recorder = null;
        }
        if (exception != null) {
            throw exception;
        }
    }

    @Override
    public int getMaxAmplitude() {
        // Returns 0 when not recording. Otherwise it is the recorder's peak audio amplitude since
        // the previous call.
        return recorder == null ? 0 : recorder.getMaxAmplitude();
    }

    @Override
    public CamcorderProfile getCamcorderProfile() {
        return camcorderProfile;
    }

    @Override
    public void setMarkSize(int[] size) {
        // Must be called before startPreview to affect size selection; it is ignored on screens
        // that are not long.
        realPreviewSize = size;
    }

    @Override
    public void setRecorderListener(RecorderListener onRecordListener) {
        recordListener = onRecordListener;
    }


    private Matrix faceMatrix = new Matrix();
    public static final RectF[] EMPTY_FACES = new RectF[]{};


    @Override
    public void setFrameListener(final FrameListener faceDetectionListener) {

        this.faceDetectionListener = faceDetectionListener;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // From here on the surface lifecycle drives the camera: surfaceCreated opens it.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        getHolder().addCallback(this);
    }

    public void openCamera(boolean frontStyle) {
        try {
            // Takes the first camera that matches the requested facing. When none matches,
            // cameraId ends as the last index. With zero cameras, id 0 is opened and the resulting
            // exception reaches cameraListener.
            int cameraCount = Camera.getNumberOfCameras();
            int cameraId = 0;
            for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(camIdx, cameraInfo);
                if (frontStyle) {
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        cameraId = camIdx;
                        break;
                    }
                } else {
                    if (cameraInfo.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        cameraId = camIdx;
                        break;
                    }
                }
                // 未找到匹配的摄像头时使用最后一个
                cameraId = camIdx;
            }
            this.cameraId = cameraId;

            camera = Camera.open(cameraId);
            if (camera == null) {
                if (cameraListener != null) {
                    cameraListener.onCameraError(new NullPointerException("camera open is null, so fail"));
                }
                return;
            }
            // Runtime exceptions thrown inside startPreview reach the catch below and are reported
            // as camera errors.
            startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            if (cameraListener != null) {
                cameraListener.onCameraError(e);
            }

        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("RecordSurfaceView", "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("RecordSurfaceView", "surfaceCreated");
        if (previewListener != null) {
            previewListener.onSurfaceCreated();
        }
        // The camera is reopened each time the surface is created, using the facing set through
        // setFrontCamera.
        openCamera(frontFacing);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("RecordSurfaceView", "surfaceDestroyed");
        // Only the listener is told. The camera stays open until releaseCamera is called.
        if (previewListener != null) {
            previewListener.onSurfaceDestroyed();
        }
    }

    public void startPreview() {
        try {
            if (camera != null) {
                // The order matters here. Orientation fixes displayRotation; size selection needs
                // cameraId and the open camera; the view is resized with videoSize swapped into
                // portrait order; the preview size depends on videoSize and camcorderProfile. Only
                // then is the holder attached and preview started.
                applyDisplayOrientation(camera);
                selectVideoSize(camera);
                adjustSurfaceSize(videoSize.height, videoSize.width);
                setBestPreviewSize(camera);
                logCameraSizes(camera);


                camera.setPreviewDisplay(getHolder());
                camera.startPreview();
                if (previewListener != null) {
                    previewListener.onPreviewStarted();
                }
            }
        } catch (IOException e) {
            // Only IOException is caught here, and other failures propagate to the caller.
            e.printStackTrace();
            if (previewListener != null) {
                previewListener.onPreviewError(e);
            }
        }

    }

    private void applyDisplayOrientation(Camera camera) {
        int displayOrientation = getCameraDisplayOrientation(cameraId);
        camera.setDisplayOrientation(
                displayOrientation
        );
    }

    @Override
    public void setStateListener(StateListener onPreviewListener) {
        previewListener = onPreviewListener;
    }

    @Override
    public void setFrontCamera(boolean isFacing) {
        // Takes effect only at the next openCamera, which surfaceCreated triggers.
        frontFacing = isFacing;
    }

    @Override
    public void setErrorListener(ErrorListener onCameraListener) {
        this.cameraListener = onCameraListener;
    }
}
