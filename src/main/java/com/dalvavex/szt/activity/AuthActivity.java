/*
 * Owns the front camera for the liveness screen: it opens once the preview surface exists, each
 * preview frame goes to the native library with its size, and a non-zero answer ends the screen.
 * releaseCamera runs on pause, surface loss, failed open and decision; its null check makes
 * repeated calls harmless.
 */
package com.dalvavex.szt.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.dalvavex.szt.util.InvokeSoLib;

/**
 * The liveness check: the front camera's preview frames go to the liveness library, which was
 * given the selfie in LivingBerforActi; once it has decided, ResultActivity shows the outcome.
 */
public class AuthActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera mCamera;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setMidText(R.string.live_identify_title);
        setRightClickType(3);
        setContentView(R.layout.activity_auth);
        SurfaceView preview = (SurfaceView) findViewById(R.id.auth_preview);
        // The camera is opened only from surfaceCreated, because the preview needs a created
        // holder.
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Camera 0 is used when no front camera is found; with several front cameras the last one
        // wins.
        int front = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                front = i;
            }
        }
        try {
            mCamera = Camera.open(front);
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
            toast(R.string.take_photo_error);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // A frame that arrives after release, or with no data, is ignored.
        if (mCamera == null || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        int state = InvokeSoLib.getInstance().addFrame(data, size.width, size.height);
        // Zero keeps frames flowing; any other value ends the check, with a positive value passed
        // to ResultActivity as true and a negative one as false.
        if (state != 0) {
            releaseCamera();
            goTo(ResultActivity.getIntent(that, state > 0));
            finish();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // Clearing the callback first keeps frames from reaching onPreviewFrame while the
            // camera shuts down.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
    }
}
