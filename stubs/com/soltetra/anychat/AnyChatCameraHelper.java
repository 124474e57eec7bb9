/*
 * Stand-in for the AnyChat video SDK camera helper (vendor engine, not served): counts the device
 * cameras; captures nothing.
 */
package com.soltetra.anychat;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

public class AnyChatCameraHelper implements SurfaceHolder.Callback {
    public interface OnCameraCallback {
        void onPreviewSetCallback(int width, int height);
    }

    public void SetContext(Context context) {
    }

    public int GetCameraNumber() {
        return Camera.getNumberOfCameras();
    }

    public void SelectVideoCapture(int index) {
    }

    public void SwitchCamera() {
    }

    public void setCameraDisplayOrientation() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
