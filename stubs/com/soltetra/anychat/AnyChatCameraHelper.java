/*
 * Stand-in for the AnyChat video SDK camera helper (vendor engine, not served): counts the device
 * cameras, keeps which one is selected and the preview surface; captures nothing.
 */
package com.soltetra.anychat;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

public class AnyChatCameraHelper implements SurfaceHolder.Callback {
    public interface OnCameraCallback {
        void onPreviewSetCallback(int width, int height);
    }

    private Context mContext;
    private SurfaceHolder mHolder;
    private int mCameraIndex;
    private int mDisplayOrientation;
    private OnCameraCallback mCallback;

    public void SetContext(Context context) {
        mContext = context;
    }

    public int GetCameraNumber() {
        return Camera.getNumberOfCameras();
    }

    public void SelectVideoCapture(int index) {
        if (index >= 0 && index < Math.max(1, GetCameraNumber())) {
            mCameraIndex = index;
        }
    }

    public int GetSelectedCamera() {
        return mCameraIndex;
    }

    public void SwitchCamera() {
        int count = GetCameraNumber();
        if (count > 1) {
            mCameraIndex = (mCameraIndex + 1) % count;
        }
    }

    public void setCameraDisplayOrientation() {
        mDisplayOrientation = mCameraIndex == 1 ? 270 : 90;
    }

    public void setOnCameraCallback(OnCameraCallback callback) {
        mCallback = callback;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mHolder = holder;
        if (mCallback != null) {
            mCallback.onPreviewSetCallback(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
    }
}
