/*
 * Chooses preview and picture sizes for a camera, applies them with JPEG output and a display
 * orientation, and starts its preview when the surface appears. Sizes are cached through
 * SharedPrefUtils, with one key set for imageType 4 or 5 and a separate set suffixed Vir for
 * imageType 3. They are computed through CameraCommonUtil.getOptimalPreviewSize from the surface
 * view's dimensions only when a cached value is zero. isPreview links the two callbacks:
 * surfaceCreated sets it after startPreview, and surfaceDestroyed stops the preview only when it
 * is set. Setup failures finish the activity, with result code 4 for a missing camera and
 * RESULT_CANCELED for any exception.
 */
package com.jalvirex.mobile.account_pa.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pingan.paphone.utils.SharedPrefUtils;
import com.jalvirex.mobile.account_pa.utils.PLogger;

import java.util.List;

/**
 * Sets sizes, focus and orientation and starts the preview once the surface exists. It also stops
 * the preview when the surface goes away, and releases the camera when the screen closes.
 */
public class HolderCallback implements SurfaceHolder.Callback{
    /**
     * Built from the host activity's simple class name plus [Holder], so log lines show which
     * screen the callback serves.
     */
    private final String TAG;
    /**
     * True only between a successful startPreview and the next surfaceDestroyed.
     */
    private boolean isPreview;
    private Activity activity;
    /**
     * Set to null after release, so the null checks in both surface callbacks then skip it.
     */
    private Camera camera;
    private int cameraType, imageType;
    private SurfaceView surfaceview;
    /**
     * -1 means no fixed orientation was given; surfaceCreated then derives one from the current
     * configuration.
     */
    private int orientation = -1;

    public HolderCallback(Activity activity, SurfaceView surfaceview, Camera camera, int cameraType, int imageType){
        this.TAG = activity.getClass().getSimpleName() + "[Holder]";
        PLogger.d(TAG, "cameraType:" + cameraType + ", imageType:" + imageType);
        this.activity = activity;
        this.surfaceview = surfaceview;
        this.camera = camera;
        this.cameraType = cameraType;
        this.imageType = imageType;
    }

    /**
     * Same as the first constructor, but it also fixes the display orientation in degrees, which
     * then overrides the portrait check in surfaceCreated.
     */
    public HolderCallback(Activity activity, SurfaceView surfaceview, Camera camera, int cameraType, int imageType, int orientation){
        this.TAG = activity.getClass().getSimpleName() + "[Holder]";
        PLogger.d(TAG, "cameraType:" + cameraType + ", imageType:" + imageType);
        this.activity = activity;
        this.surfaceview = surfaceview;
        this.camera = camera;
        this.cameraType = cameraType;
        this.imageType = imageType;
        this.orientation = orientation;
    }

    /**
     * Only logs: sizes and orientation are chosen once per surfaceCreated and are not recomputed
     * when the surface's format or size changes.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        PLogger.d(TAG, "action - surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        PLogger.d(TAG, "action - surfaceCreated");
        if(camera == null){
            // With no camera there is nothing to configure, so the screen finishes at once with
            // result code 4.
            surfaceview = null;
            activity.setResult(4, new Intent());
            activity.finish();
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // These stay 0 for any imageType other than 3, 4 or 5, since neither branch below
            // assigns them.
            int previewWidth = 0, previewHeight = 0, pictureWidth = 0, pictureHeight = 0;
            if(imageType == 4 || imageType == 5){
                previewWidth = SharedPrefUtils.getInt(activity, "prevWidth", 0);
                previewHeight = SharedPrefUtils.getInt(activity, "prevHeight", 0);
                pictureWidth = SharedPrefUtils.getInt(activity, "pictureWidth", 0);
                pictureHeight = SharedPrefUtils.getInt(activity, "pictureHeight", 0);
                // The cache counts only when all four values are non-zero; if any one is zero, all
                // four are recomputed and written back.
                if(previewWidth == 0 || previewHeight == 0 || pictureHeight == 0 || pictureWidth == 0){
                    // When the device model string contains this token, the sizes are fixed
                    // constants and the supported-size lists are not queried.
                    if(Build.MODEL.contains("MI 4")){
                        previewWidth = 1440;
                        previewHeight = 1080;

                        pictureWidth = 1280;
                        pictureHeight = 768;
                    }else{// 重新计算预览图片大小
                        PLogger.i(TAG, "mSurfaceview.getWidth()=" + surfaceview.getWidth()
                                + "    mSurfaceview.getHeight()=" + surfaceview.getHeight() + "   ratio="
                                + Double.valueOf(surfaceview.getWidth()).doubleValue()
                                / Double.valueOf(surfaceview.getHeight()).doubleValue());
                        // The loops only log each supported size and its width-to-height ratio;
                        // the choice is made by the helper below.
                        List<Camera.Size> allSizes = parameters.getSupportedPreviewSizes();
                        for (int i = 0; i < allSizes.size(); i++) {
                            PLogger.d(TAG, "SupportedPreviewSizes : " + allSizes.get(i).width + "x"
                                    + allSizes.get(i).height + "   ratio="
                                    + Double.valueOf(allSizes.get(i).width).doubleValue()
                                    / Double.valueOf(allSizes.get(i).height).doubleValue());
                        }

                        // The helper receives the supported preview sizes and the surface view's
                        // width, then its height, with 0.1 as its last argument.
                        Camera.Size previewSize = CameraCommonUtil.getOptimalPreviewSize(allSizes, surfaceview.getWidth(),
                                surfaceview.getHeight(), 0.1);
                        previewWidth = previewSize.width;
                        previewHeight = previewSize.height;

                        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
                        for (int i = 0; i < pictureSizes.size(); i++) {
                            PLogger.d(TAG, "SupportedPictureSizes : " + pictureSizes.get(i).width + "x"
                                    + pictureSizes.get(i).height + "   ratio="
                                    + Double.valueOf(pictureSizes.get(i).width).doubleValue()
                                    / Double.valueOf(pictureSizes.get(i).height).doubleValue());
                        }

                        // The picture size is picked from the supported picture sizes with the
                        // same helper and the same surface dimensions.
                        Camera.Size pictureSize = CameraCommonUtil.getOptimalPreviewSize(pictureSizes, surfaceview.getWidth(),
                                surfaceview.getHeight(), 0.1);
                        pictureWidth = pictureSize.width;
                        pictureHeight = pictureSize.height;
                    }

                    // Written back so that later openings reuse these sizes without recomputing
                    // them.
                    SharedPrefUtils.putInt(activity, "prevWidth", previewWidth);
                    SharedPrefUtils.putInt(activity, "prevHeight", previewHeight);
                    SharedPrefUtils.putInt(activity, "pictureWidth", pictureWidth);
                    SharedPrefUtils.putInt(activity, "pictureHeight", pictureHeight);
                }
            }else if (imageType == 3) {
                // Reads the Vir key set, so sizes cached for imageType 3 never overwrite those for
                // 4 or 5.
                previewWidth = SharedPrefUtils.getInt(activity, "prevWidthVir", 0);
                previewHeight = SharedPrefUtils.getInt(activity, "prevHeightVir", 0);
                pictureWidth = SharedPrefUtils.getInt(activity, "pictureWidthVir", 0);
                pictureHeight = SharedPrefUtils.getInt(activity, "pictureHeightVir", 0);
                if (previewWidth == 0 || previewHeight == 0 || pictureHeight == 0 || pictureWidth == 0) {
                    if(Build.MODEL.contains("MI 4") && (imageType == 4 || imageType == 5)){
                        previewWidth = 1440;
                        previewHeight = 1080;

                        pictureWidth = 1280;
                        pictureHeight = 768;
                    }else {
                        // 重新计算预览图片大小
                        PLogger.d(TAG, "mSurfaceview.getWidth()=" + surfaceview.getWidth()
                                + "    mSurfaceview.getHeight()=" + surfaceview.getHeight() + "   ratio="
                                + Double.valueOf(surfaceview.getWidth()).doubleValue()
                                / Double.valueOf(surfaceview.getHeight()).doubleValue());
                        List<Camera.Size> allSizes = parameters.getSupportedPreviewSizes();
                        for (int i = 0; i < allSizes.size(); i++) {
                            PLogger.d(TAG, "SupportedPreviewSizes : " + allSizes.get(i).width + "x"
                                    + allSizes.get(i).height + "   ratio="
                                    + Double.valueOf(allSizes.get(i).width).doubleValue()
                                    / Double.valueOf(allSizes.get(i).height).doubleValue());
                        }

                        // Unlike the branch for 4 and 5, height is passed before width: for a
                        // 1080x1920 surface this branch passes 1920 and 1080, and the other passes
                        // 1080 and 1920.
                        Camera.Size previewSize = CameraCommonUtil.getOptimalPreviewSize(allSizes, surfaceview.getHeight(),
                                surfaceview.getWidth(), 0.1);
                        previewWidth = previewSize.width;
                        previewHeight = previewSize.height;

                        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
                        for (int i = 0; i < pictureSizes.size(); i++) {
                            PLogger.d(TAG, "SupportedPictureSizes : " + pictureSizes.get(i).width + "x"
                                    + pictureSizes.get(i).height + "   ratio="
                                    + Double.valueOf(pictureSizes.get(i).width).doubleValue()
                                    / Double.valueOf(pictureSizes.get(i).height).doubleValue());
                        }
                        Camera.Size pictureSize = CameraCommonUtil.getOptimalPreviewSize(pictureSizes, surfaceview.getHeight(),
                                surfaceview.getWidth(), 0.1);
                        pictureWidth = pictureSize.width;
                        pictureHeight = pictureSize.height;
                    }

                    SharedPrefUtils.putInt(activity, "prevWidthVir", previewWidth);
                    SharedPrefUtils.putInt(activity, "prevHeightVir", previewHeight);
                    SharedPrefUtils.putInt(activity, "pictureWidthVir", pictureWidth);
                    SharedPrefUtils.putInt(activity, "pictureHeightVir", pictureHeight);
                }
            }

            PLogger.i(TAG, "previewSize:" + previewWidth + "    " + previewHeight);
            PLogger.i(TAG, "pictureSizes: " + pictureWidth + "    " + pictureHeight);

            PLogger.i(TAG, "camera is null:" + (camera == null));

            parameters.setPreviewSize(previewWidth, previewHeight);
            parameters.setPictureSize(pictureWidth, pictureHeight);
            parameters.setPictureFormat(ImageFormat.JPEG);
            // JPEG quality is on the camera API's 1 to 100 scale, and 80 applies to every picture
            // taken with these parameters.
            parameters.setJpegQuality(80);
            // Continuous picture focus is set only for imageType 4 or 5; imageType 3 keeps the
            // camera's current focus mode.
            if (imageType == 4 || imageType == 5) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            // Camera.setParameters throws a RuntimeException when a value is unsupported; that
            // lands in the catch below and finishes the screen.
            camera.setParameters(parameters);

            int displayOrientation = 0;
            // A portrait configuration gives 90 degrees and any other gives 0.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                displayOrientation = 90;
            }

            // An orientation supplied to the constructor, such as 270, is used as given and the
            // configuration check above is ignored.
            if(orientation != -1){
                camera.setDisplayOrientation(orientation);
            }else{
                camera.setDisplayOrientation(displayOrientation);
            }
            // The display has to be attached before startPreview so the preview has a surface to
            // draw on.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // cancelAutoFocus runs for every cameraType except 2.
            if(cameraType != 2) {
                camera.cancelAutoFocus();
            }
            // Set last, so an exception in any step above leaves it false and surfaceDestroyed
            // then skips stopPreview.
            isPreview = true;
        } catch (Exception e) {
            // Errors are logged and the activity finishes as cancelled, since no preview is running.
            PLogger.w(TAG, "unexpected for surfaceCreated 002", e);
            // RESULT_CANCELED here separates a setup failure from the code 4 used when no camera
            // was given.
            activity.setResult(Activity.RESULT_CANCELED, new Intent());
            activity.finish();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        PLogger.d(TAG, "action - surfaceDestroyed");
        // camera is null here when an earlier surfaceDestroyed has already released it.
        if(camera != null){
            if(isPreview) {
                camera.stopPreview();
                isPreview = false;
            }
            // The camera is released only when the screen closes or is rebuilt. A screen that is
            // only left for a while keeps it, and the next surfaceCreated starts the preview again.
            if(activity.isFinishing() || activity.isChangingConfigurations()) {
                camera.release();
                // Cleared so that a later callback on this object never touches the released
                // camera.
                camera = null;
            }
        }
    }
}
