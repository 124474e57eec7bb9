/*
 * A TextureView that opens a camera2 device, shows a preview on its own surface texture and, on
 * request, records H.264/AAC MP4 video through a MediaRecorder while optionally reporting detected
 * face rectangles mapped into view coordinates. The flow starts when the surface texture becomes
 * available: openCamera picks a camera, chooses video and preview sizes, a CamcorderProfile and a
 * face-detect mode, then opens the device, whose onOpened callback starts the preview session.
 * startRecord tears down the preview session, prepares the recorder and builds a new session
 * feeding both the preview surface and the recorder surface; stopRecord reverses this and restarts
 * preview. The fields cameraDevice, captureSession, requestBuilder, mediaRecorder and recording
 * are shared between these methods and the asynchronous camera callbacks, so the callbacks recheck
 * them before acting.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.evtanix.plat.kaihu.util.KaiHuLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 录像，人脸检测
 */

@SuppressLint("NewApi")
public class RecordTextureView extends AutoFitTextureView implements CameraRecorder {
    private static final String TAG = "RecordTextureView";
    /**
     * Set in onOpened and cleared on disconnect, on error or in releaseCamera; every
     * session-building path checks it for null first.
     */
    private CameraDevice cameraDevice;
    /**
     * Which lens openCamera looks for; also read by the face mapping to mirror boxes for the front
     * camera and by onError to reopen the same lens.
     */
    private boolean facingFront;
    private CameraCaptureSession captureSession;
    /**
     * videoSize feeds MediaRecorder, previewSize sizes the texture buffer and pixelArraySize
     * scales face bounds; all three are set in openCamera.
     */
    private Size previewSize, videoSize, pixelArraySize;
    private Rect activeArraySize;
    /**
     * Builder of the request that is currently repeating; replaced by each startPreview and
     * startRecord and read later inside their onConfigured callbacks.
     */
    private CaptureRequest.Builder requestBuilder;
    private VideoRecorder.ErrorListener cameraListener;
    private VideoRecorder.StateListener previewListener;
    private MediaRecorder mediaRecorder;
    /**
     * True from the moment startRecord passes its guard until stopRecord runs or recorder
     * preparation fails; it gates stopRecord, repeat calls to startRecord and the face callback.
     */
    private boolean recording;
    /**
     * Display rotation captured in openCamera and looked up in the orientation tables when the
     * recorder is prepared.
     */
    private int displayRotation;
    /**
     * Shared zero-length result, so frames with no faces report an empty array instead of null.
     */
    public static final RectF[] EMPTY_RECTS = new RectF[0];
    /**
     * CamcorderProfile qualities tried in this order by chooseVideoSize; the lowest resolutions
     * come first and QUALITY_LOW is the last resort.
     */
    int[] qualities = {CamcorderProfile.QUALITY_QVGA, CamcorderProfile.QUALITY_CIF, CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_LOW};
    /**
     * Recording sizes tried in order, each as width then height; the first one found among the
     * camera's MediaRecorder output sizes wins.
     */
    int[][] fallbackSizes = {{320, 240}, {480, 320}, {640, 480}};

    /**
     * Set by chooseVideoSize; supplies frame rate, bit rates and audio settings to the recorder,
     * and stays null when the camera has none of the listed qualities.
     */
    private CamcorderProfile camcorderProfile;
    private VideoRecorder.FrameListener faceListener;
    private CameraRecorder.RecorderListener recordListener;

    public RecordTextureView(Context context) {
        super(context);
    }

    public RecordTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Maps display rotation to the recorder orientation hint in degrees; the back table is used
     * for a sensor mounted at 90 and the front table for one at 270, e.g. ROTATION_0 gives 90 from
     * the back table and 270 from the front.
     */
    private static final SparseIntArray BACK_ORIENTATIONS = new SparseIntArray();
    private static final SparseIntArray FRONT_ORIENTATIONS = new SparseIntArray();

    /**
     * Sensor mount angle read in openCamera; it drives the orientation hint and decides whether
     * the view's width and height are swapped for face mapping.
     */
    private Integer sensorOrientation;

    static {
        BACK_ORIENTATIONS.append(Surface.ROTATION_0, 90);
        BACK_ORIENTATIONS.append(Surface.ROTATION_90, 0);
        BACK_ORIENTATIONS.append(Surface.ROTATION_180, 270);
        BACK_ORIENTATIONS.append(Surface.ROTATION_270, 180);
        FRONT_ORIENTATIONS.append(Surface.ROTATION_0, 270);
        FRONT_ORIENTATIONS.append(Surface.ROTATION_90, 180);
        FRONT_ORIENTATIONS.append(Surface.ROTATION_180, 90);
        FRONT_ORIENTATIONS.append(Surface.ROTATION_270, 0);
    }

    // Picks the size whose aspect ratio matches the target and whose height is closest to it
    public static Size chooseOptimalSize(List<Size> sz,  int w, int h, boolean isProtrait) {
        // Portrait callers pass the view's width and height, so they are swapped to compare
        // against landscape sensor sizes; e.g. 480x640 portrait becomes w=640, h=480, a target
        // ratio of 1.333.
        if (isProtrait) {
            int t = w;
            w = h;
            h = t;
        }

        double targetRatio = 1d * w / h;
        if (sz == null) return null;
        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Size size : sz) {
            double ratio = 1d * size.getWidth() / size.getHeight();
            KaiHuLogger.debug(TAG, "size wid " + size.getWidth() + " hei " + size.getHeight() + " ratio " + ratio);
            // Only sizes within 0.1 of the target ratio qualify, e.g. 800x600 (1.333) passes for
            // 640x480 while 1280x720 (1.778) does not; among those the height nearest h wins, and
            // on a tie the earlier size is kept.
            if (Math.abs(ratio - targetRatio) <= 0.1 && Math.abs(size.getHeight() - h) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.getHeight() - h);
            }
        }
        // When no size matched the ratio, minDiff is still Double.MAX_VALUE, so this pass ignores
        // ratio and takes the nearest height; null is returned only for a null or empty list.
        if (optimalSize == null) {
            for (Size size : sz) {
                if (Math.abs(size.getHeight() - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.getHeight() - h);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Returns the first supported fallback size, or 320x240 if none is supported, and as a side
     * effect sets camcorderProfile; the profile's own frame size does not change the returned
     * size.
     */
    private Size chooseVideoSize(Size[] sz, int mCameraId) {
        Size bestVidSize = null;
        for (int i = 0; i < fallbackSizes.length; ++i) {
            if (containsSize(sz, fallbackSizes[i][0], fallbackSizes[i][1])) {
                bestVidSize = new Size(fallbackSizes[i][0], fallbackSizes[i][1]);
                break;
            }
        }
        if (bestVidSize == null) {
            bestVidSize = new Size(320, 240);
        }
        logSize("BestVideoSize", bestVidSize);

        // Each available quality overwrites camcorderProfile, so if no profile's frame size is
        // supported, the last available quality is the one kept.
        for (int q : qualities) {
            if (CamcorderProfile.hasProfile(mCameraId, q)) {
                camcorderProfile = CamcorderProfile.get(mCameraId, q);
                KaiHuLogger.debug(TAG, "videoWid " + camcorderProfile.videoFrameWidth + " videoHei " + camcorderProfile.videoFrameHeight);
                KaiHuLogger.debug(TAG, "videoFrameRate " + camcorderProfile.videoFrameRate);
                KaiHuLogger.debug(TAG, "videoBitRate " + camcorderProfile.videoBitRate);
                KaiHuLogger.debug(TAG, "audioBitRate " + camcorderProfile.audioBitRate);
                KaiHuLogger.debug(TAG, "audioChannels " + camcorderProfile.audioChannels);
                KaiHuLogger.debug(TAG, "audioSampleRate " + camcorderProfile.audioSampleRate);
                //keep the first profile whose video size the device supports
                if (containsSize(sz, camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight))
                    break;
            }
        }
        return bestVidSize;
    }

    /**
     * aspectRatio is the chosen video size; the preview aims for the same ratio with the closest
     * height and falls back to the video size itself when camcorderProfile is null or nothing is
     * found.
     */
    private Size choosePreviewSize(Size[] choices, Size aspectRatio) {
        Size bestPreviewSize = null;

        if (choices != null && camcorderProfile != null) {
            // Height and width are passed swapped together with isProtrait true, so
            // chooseOptimalSize swaps them back and targets the video size's own width-to-height
            // ratio.
            bestPreviewSize = chooseOptimalSize(Arrays.asList(choices), aspectRatio.getHeight(), aspectRatio.getWidth(), true);
            if (bestPreviewSize == null) {
                for (Size option : choices) {
                    if (option.getWidth() == camcorderProfile.videoFrameWidth && option.getHeight() == camcorderProfile.videoFrameHeight) {
                        bestPreviewSize = option;
                        break;
                    }
                }
            }
        }
        if (bestPreviewSize == null) {
            bestPreviewSize = aspectRatio;
        }
        logSize("BestPreviewSize", bestPreviewSize);
        return bestPreviewSize;
    }

    private void setAutoControlMode(CaptureRequest.Builder requestBuilder) {
        requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
    }

    private void logSize(String tag, Size size) {
        KaiHuLogger.debug(TAG, tag + " wid: " + size.getWidth() + " hei: " + size.getHeight());
    }

    /**
     * Matches exactly on both dimensions; a null array counts as containing nothing.
     */
    private boolean containsSize(Size[] choices, int wid, int hei) {
        if (choices == null) return false;
        for (Size option : choices) {
            if (option.getWidth() == wid && option.getHeight() == hei) {
                return true;
            }
        }
        return false;
    }

    /**
     * Configures a new MediaRecorder in the order its state machine requires: sources, then output
     * format, then encoders, output file and stream settings, with prepare last; calling the
     * setters out of order throws IllegalStateException.
     */
    private void prepareMediaRecorder(File mLocalFilePath, boolean hasAudio) throws IOException {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.reset();
        if (hasAudio) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (hasAudio) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }

        if (mLocalFilePath.exists()) mLocalFilePath.delete();
        mediaRecorder.setOutputFile(mLocalFilePath.getAbsolutePath());

        if (videoSize != null) mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
        if (camcorderProfile != null) {
            mediaRecorder.setAudioEncodingBitRate(camcorderProfile.audioBitRate);
            mediaRecorder.setAudioChannels(camcorderProfile.audioChannels);
            mediaRecorder.setAudioSamplingRate(camcorderProfile.audioSampleRate);
            mediaRecorder.setVideoFrameRate(camcorderProfile.videoFrameRate);
            // Profile video bit rates are reduced: above 1,000,000 they are divided by ten
            // (12,000,000 becomes 1,200,000), above 700,000 halved (800,000 becomes 400,000),
            // otherwise used as they are.
            int mVideoBitRate = camcorderProfile.videoBitRate;
            if (mVideoBitRate > 1000000) mVideoBitRate /= 10;
            else if (mVideoBitRate > 700000) mVideoBitRate /= 2;
            mediaRecorder.setVideoEncodingBitRate(mVideoBitRate);
        }

        // Recorder errors that occur while running are forwarded to the recorder listener, with
        // the what code in the message.
        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                if (recordListener != null) {
                    recordListener.onRecordError(new IllegalAccessException("start record onError " + what));
                }
            }
        });

        // Only mount angles 90 and 270 set a hint; any other angle leaves the output at its
        // default orientation. E.g. a back sensor at 90 with display ROTATION_90 gives a hint of
        // 0.
        switch (sensorOrientation) {
            case 90:
                mediaRecorder.setOrientationHint(BACK_ORIENTATIONS.get(displayRotation));
                break;
            case 270:
                mediaRecorder.setOrientationHint(FRONT_ORIENTATIONS.get(displayRotation));
                break;
        }
        mediaRecorder.prepare();
    }

    /**
     * Aborting and stopping the repeating request are each wrapped separately, so a failure in one
     * still lets the session be closed and the field cleared; nothing happens when either the
     * session or the device is null.
     */
    private void closePreviewSession() {
        if (captureSession != null && cameraDevice != null) {
            try {
                captureSession.abortCaptures();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                captureSession.stopRepeating();
            } catch (Exception e) {
                e.printStackTrace();
            }
            captureSession.close();
            captureSession = null;
        }
    }

    /**
     * Does nothing until the device is open, the texture exists and sizes are chosen; it is called
     * from onOpened, after a stopped recording and after a failed recorder prepare.
     */
    public void startPreview() throws Exception {
        if (cameraDevice != null && isAvailable() && previewSize != null) {
            // The previous session, which may be the recording session, is torn down before a
            // preview-only one replaces it.
            closePreviewSession();

            SurfaceTexture texture = getSurfaceTexture();

            // The texture buffer takes the chosen preview size, so the camera stream matches it
            // rather than the view's pixel size.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            List<Surface> surfaces = new ArrayList<>();

            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            Surface previewSurface = new Surface(texture);
            surfaces.add(previewSurface);
            requestBuilder.addTarget(previewSurface);

            // A null handler makes the session callbacks run on the calling thread's looper.
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    // Session setup is asynchronous, so the camera may have been released or the
                    // surface destroyed in the meantime; in that case the new session is left
                    // unused.
                    if (cameraDevice == null || !isAvailable() || previewSize == null) {
                        return;
                    }
                    captureSession = session;
                    try {
                        setAutoControlMode(requestBuilder);
                        captureSession.setRepeatingRequest(requestBuilder.build(), null, null);

                        if (previewListener != null) {
                            previewListener.onPreviewStarted();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        if (previewListener != null) {
                            previewListener.onPreviewError(e);
                        }
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    if (previewListener != null) {
                        previewListener.onPreviewError(new IllegalAccessException("preview error"));
                    }
                }
            }, null);
        }
    }

    /**
     * When not recording it only releases a recorder left prepared; otherwise it clears the flag
     * first so the face callback stops, closes the session so no frames reach the recorder
     * surface, stops and frees the recorder, then restarts preview.
     */
    @Override
    public void stopRecord() throws Exception {
        if (!recording) {
            try {
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        recording = false;
        closePreviewSession();
        // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for
        // example when stopped right after start; the exception is swallowed so cleanup and the
        // restart of preview still happen.
        try {
            mediaRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaRecorder.reset();
        mediaRecorder.release();
        mediaRecorder = null;
        startPreview();
    }

    /**
     * Closes the session before the device; exceptions are caught and printed, so this call does
     * not throw.
     */
    @Override
    public void releaseCamera() {
        try {
            closePreviewSession();
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 without a recorder; otherwise MediaRecorder reports the peak audio amplitude
     * sampled since the previous call.
     */
    @Override
    public int getMaxAmplitude() {
        if (mediaRecorder == null) {
            return 0;
        }
        return mediaRecorder.getMaxAmplitude();
    }

    @Override
    public CamcorderProfile getCamcorderProfile() {
        return camcorderProfile;
    }

    @Override
    public void setRecorderListener(CameraRecorder.RecorderListener onRecordListener) {
        recordListener = onRecordListener;
    }

    /**
     * Highest face-detect mode the camera offers, or -1 when it offers none; set in openCamera and
     * checked when a recording session is configured.
     */
    private int faceDetectMode = -1;

    /**
     * Returns without doing anything when the camera isn't ready or a recording is already
     * running; the recording flag is set before the asynchronous session setup, so a second call
     * in the meantime is ignored.
     */
    @Override
    public void startRecord(File outFile, boolean hasAudio) throws Exception {
        try {
            // A recorder that was prepared but never started is discarded, so a fresh one can be
            // built for the new file.
            if (mediaRecorder != null && !recording) {
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cameraDevice == null || !isAvailable() || previewSize == null || recording) {
            return;
        }
        recording = true;
        closePreviewSession();
        if (outFile.exists()) {
            outFile.delete();
        }
        try {
            prepareMediaRecorder(outFile, hasAudio);
        } catch (Exception e) {
            recording = false;
            startPreview();
            throw e;
        }

        SurfaceTexture texture = getSurfaceTexture();
        texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
        requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);

        List<Surface> surfaces = new ArrayList<>();
        Surface previewSurface = new Surface(texture);
        surfaces.add(previewSurface);
        requestBuilder.addTarget(previewSurface);
        // The recorder's input surface is valid only after prepare, so it must be fetched here,
        // after prepareMediaRecorder.
        Surface recorderSurface = mediaRecorder.getSurface();
        surfaces.add(recorderSurface);
        requestBuilder.addTarget(recorderSurface);

        // Both surfaces go into one session and one TEMPLATE_RECORD request, so each frame is both
        // shown in the view and encoded.
        cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(@NonNull CameraCaptureSession session) {
                if (cameraDevice == null || !isAvailable() || previewSize == null) {
                    return;
                }
                captureSession = session;
                try {
                    setAutoControlMode(requestBuilder);

                    // Face statistics are requested only when the camera supports a detect mode
                    // and a frame listener is set; otherwise the repeating request has no capture
                    // callback.
                    if (faceDetectMode != -1 &&  faceListener != null) {
                        requestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, faceDetectMode);
                        CaptureRequest request = requestBuilder.build();
                        captureSession.setRepeatingRequest(request, new CameraCaptureSession.CaptureCallback() {
                            @Override
                            public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                                super.onCaptureCompleted(session, request, result);
                                // Frames that arrive after recording has stopped are dropped, so
                                // no face boxes are reported once stopRecord() clears the flag.
                                if (!recording) {
                                    return;
                                }
                                Face[] faces = result.get(CaptureResult.STATISTICS_FACES);

                                RectF[] rect = EMPTY_RECTS;
                                // The view's width and height are swapped when its orientation
                                // disagrees with the sensor's, e.g. a landscape view with a sensor
                                // at 90 degrees; a portrait 1080x1920 view with a sensor at 90
                                // keeps width=1080 and height=1920.
                                int wid, width, height; width = getWidth(); height = getHeight();
                                if (height > width && (sensorOrientation == 0 || sensorOrientation == 180)
                                        || width > height && (sensorOrientation == 90 || sensorOrientation == 270)) {
                                    wid = height; height = width; width = wid;
                                }
                                if (faces != null && faces.length > 0) {
                                    float left, top, right, bottom;
                                    // Sensor coordinates are landscape, so the sensor's width is
                                    // scaled onto the view's height and its height onto the view's
                                    // width; e.g. a 4000x3000 pixel array on a 1080x1920 view
                                    // gives scaleX=0.48 and scaleY=0.36.
                                    float scaleX = height * 1f / pixelArraySize.getWidth(), scaleY = width * 1f / pixelArraySize.getHeight();

                                    rect = new RectF[faces.length];
                                    for (int i = 0; i < rect.length; i++) {
                                        Rect r = faces[i].getBounds();
                                        left = r.left * scaleX;
                                        top = r.top * scaleY;
                                        right = r.right * scaleX;
                                        bottom = r.bottom * scaleY;
                                        KaiHuLogger.debug(TAG, "face score:" + faces[i].getScore());
                                        // Bounds are rotated into the view: sensor y becomes view
                                        // x measured from the right and sensor x becomes view y,
                                        // and the front camera also mirrors y. E.g. bounds
                                        // (1000,600,2000,1500) scale to 480, 216, 960, 540 and map
                                        // to (540,480,864,960) for the back camera or
                                        // (540,960,864,1440) for the front.
                                        if (facingFront) {
                                            rect[i] = new RectF(width -bottom, height -right, width -top, height -left);
                                        } else {
                                            rect[i] = new RectF(width -bottom, left, width -top, right);
                                        }
                                        KaiHuLogger.debug(TAG, "rectF:" + rect[i]);
                                    }
                                }
                                // Called on every completed frame while recording, with an empty
                                // array when no faces were found, along with the width and height
                                // the boxes refer to.
                                faceListener.onFrame(rect, width, height);
                            }
                        }, null);

                    } else {
                        captureSession.setRepeatingRequest(requestBuilder.build(), null, null);
                    }
                    // The recorder starts only after the repeating request feeding its surface is
                    // in place; onRecordDone then signals that recording has begun, and any
                    // failure in this block goes to onRecordError.
                    mediaRecorder.start();
                    if (recordListener != null) {
                        recordListener.onRecordDone();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (recordListener != null) {
                        recordListener.onRecordError(e);
                    }
                }
            }

            @Override
            public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                if (recordListener != null) {
                    recordListener.onRecordError(new IllegalArgumentException("open record error"));
                }
            }
        }, null);

    }

    @Override
    public void setFrontCamera(boolean enabled) {
        facingFront = enabled;
    }

    /**
     * The surface texture listener is registered only here, so the camera opens only after the
     * view is inflated from a layout and its texture becomes available.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setSurfaceTextureListener(surfaceTextureListener);
    }

    @Override
    public void setFrameListener(VideoRecorder.FrameListener faceDetectionListener) {
        this.faceListener = faceDetectionListener;
    }

    /**
     * Reads all camera characteristics synchronously, while the device itself opens asynchronously
     * with a null handler, so callbacks use the calling thread's looper and preview starts from
     * onOpened.
     */
    @SuppressLint("MissingPermission")
    public void openCamera(boolean facingFront) throws Exception {
        displayRotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        CameraManager cameraManager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        String cameraId = "";
        CameraCharacteristics characteristics = null;

        // The first camera whose lens matches the requested facing is chosen (for back, any lens
        // that isn't front); if none matches, the last listed camera is used.
        for (String id : cameraManager.getCameraIdList()) {
            cameraId = id;
            characteristics = cameraManager.getCameraCharacteristics(id);
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            if (facingFront ? facing == CameraCharacteristics.LENS_FACING_FRONT : facing != CameraCharacteristics.LENS_FACING_FRONT) {
                break;
            }
        }

        StreamConfigurationMap streamConfigurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        if (streamConfigurationMap == null) {
            throw new RuntimeException("Cannot get available preview/video sizes");
        }
        pixelArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
        activeArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        KaiHuLogger.debug(TAG, "mSensorSize:" + pixelArraySize + " sensorRect:" + activeArraySize);
        int[] faceDetectModes = characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
        int maxFDC = characteristics.get(CameraCharacteristics.STATISTICS_INFO_MAX_FACE_COUNT);
        // Mode constants grow with capability (OFF 0, SIMPLE 1, FULL 2), so the largest value
        // offered is kept; the mode stays -1 when the maximum face count is 0 or no modes are
        // offered.
        faceDetectMode = -1;
        if(maxFDC > 0 && faceDetectModes != null && faceDetectModes.length> 0) {
            for (int fdm : faceDetectModes) {
                if (fdm > faceDetectMode) {
                    faceDetectMode = fdm;
                }
            }
        }

        // The camera id is parsed as an integer because CamcorderProfile looks up profiles by
        // numeric id; the video size is chosen first because doing so sets camcorderProfile and
        // gives the preview its target.
        videoSize = chooseVideoSize(streamConfigurationMap.getOutputSizes(MediaRecorder.class), Integer.parseInt(cameraId));
        previewSize = choosePreviewSize(streamConfigurationMap.getOutputSizes(SurfaceTexture.class), videoSize);

        // The preview's width and height go to setAspectRatio in that order in landscape and
        // swapped in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
        } else {
            setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
        }

        cameraManager.openCamera(cameraId, cameraStateCallback, null);
    }

    @Override
    public void setMarkSize(int[] openCamera) {
    }

    @Override
    public void setStateListener(VideoRecorder.StateListener onPreviewListener) {
        previewListener = onPreviewListener;
    }

    @Override
    public void setErrorListener(VideoRecorder.ErrorListener onCameraListener) {
        cameraListener = onCameraListener;
    }

    /**
     * Device lifecycle callbacks: opening starts preview, a disconnect drops the device, and
     * errors either reopen the camera or report.
     */
    private CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            cameraDevice = camera;
            try {
                startPreview();
            } catch (Exception e) {
                e.printStackTrace();
                if (previewListener != null) {
                    previewListener.onPreviewError(e);
                }
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            // Camera-in-use errors reopen the same lens through openCamera, which re-reads
            // characteristics and sizes; other errors close the device and pass the numeric code
            // to the error listener as the message.
            if (cameraDevice != null && error == CameraDevice.StateCallback.ERROR_CAMERA_IN_USE) {
                try {
                    cameraDevice.close(); // close and reopen the camera
                    cameraDevice = null;
                    openCamera(facingFront);
                } catch (Exception iae) {
                    iae.printStackTrace();
                }
                return;
            }
            camera.close();
            cameraDevice = null;
            if (cameraListener != null) {
                cameraListener.onCameraError(new IllegalAccessException("" + error));
            }
        }
    };

    /**
     * Opening the camera waits for the surface texture because startPreview needs it; failures to
     * open go to the error listener.
     */
    private TextureView.SurfaceTextureListener surfaceTextureListener = new SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            try {
                openCamera(facingFront);
            } catch (Exception e) {
                e.printStackTrace();
                if (cameraListener != null) {
                    cameraListener.onCameraError(e);
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            KaiHuLogger.debug(TAG, "surfaceTexture width:" + width + " height:" + height);
        }

        // Returning true lets the TextureView release the SurfaceTexture itself; the camera is not
        // closed here, and the state listener is only told that the surface is gone.
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (previewListener != null) {
                previewListener.onSurfaceDestroyed();
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };
}
