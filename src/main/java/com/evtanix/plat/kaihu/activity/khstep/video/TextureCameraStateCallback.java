/*
 * Camera-device state callback for RecordTextureView. On open it stores the device and starts
 * preview, and on disconnect it closes and clears the device. On error it either reopens the
 * camera or reports through previewListener. The view's cameraDevice field is the shared state
 * that both session callbacks check before using a session.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.hardware.camera2.CameraDevice;

import androidx.annotation.NonNull;

class TextureCameraStateCallback extends CameraDevice.StateCallback {

    final RecordTextureView textureView;

    TextureCameraStateCallback(RecordTextureView textureView) {
        this.textureView = textureView;
    }

    @Override
    public void onDisconnected(@NonNull CameraDevice camera) {
        camera.close();
        textureView.cameraDevice = null;
    }

    @Override
    public void onError(@NonNull CameraDevice camera, int error) {
        // Only ERROR_CAMERA_IN_USE with a device still held leads to a retry: the held device is
        // closed and cleared, then openCamera runs again with the current flashOn value. If that
        // throws, the error code is reported instead.
        if (null != textureView.cameraDevice && error == CameraDevice.StateCallback.ERROR_CAMERA_IN_USE) {
            try {
                // 相机不可用，可以使用此方法关闭相机并重新打开
                textureView.cameraDevice.close();// 首先，调用close()关闭当前相机
                textureView.cameraDevice = null;
                // 待cameraDevice关闭后再执行openCamera
                // 最后，重新打开摄像头并开始预览
                textureView.openCamera(textureView.flashOn);
            } catch (Exception e) {
                e.printStackTrace();
                if (null != textureView.previewListener)
                    textureView.previewListener.onCameraError(new IllegalAccessException("" + error));
            }
        } else {
            // Any other error closes the reporting device, clears the field and reports the
            // numeric error code as the message of an IllegalAccessException.
            camera.close();
            textureView.cameraDevice = null;
            if (null != textureView.previewListener)
                textureView.previewListener.onCameraError(new IllegalAccessException("" + error));
        }
    }

    @Override
    public void onOpened(@NonNull CameraDevice camera) {
        textureView.cameraDevice = camera;
        try {
            // A failure while starting preview is reported as a preview error, not a camera error,
            // and the device stays stored.
            textureView.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            if (null != textureView.progressListener)
                textureView.progressListener.onPreviewError(e);
        }
    }
}
