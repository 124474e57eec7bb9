/*
 * Capture-session callback used for plain preview on RecordTextureView. Once the session is
 * configured, it stores the session on the view, applies the control mode to the shared
 * previewRequestBuilder and starts a repeating preview request. Success or failure is reported to
 * the optional progressListener.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.hardware.camera2.CameraCaptureSession;

import androidx.annotation.NonNull;

class PreviewSessionStateCallback extends CameraCaptureSession.StateCallback {

    final RecordTextureView textureView;

    PreviewSessionStateCallback(RecordTextureView textureView) {
        this.textureView = textureView;
    }

    @Override
    public void onConfigured(@NonNull CameraCaptureSession session) {
        // If the camera was closed, the texture became unavailable or no preview size was chosen
        // while configuration ran, the session is ignored and no listener is told.
        if (null == textureView.cameraDevice || !textureView.isAvailable() || null == textureView.previewSize) return;

        textureView.captureSession = session;
        try {
            textureView.applyControlMode(textureView.previewRequestBuilder);
            // 第二个参数是一个listener,所以我们使用如下语句，我们不需要在预览界面回调到onCaptureProgressed()或onCaptureCompleted()等方法。
            textureView.captureSession.setRepeatingRequest(textureView.previewRequestBuilder.build(), null, null);
            if (null != textureView.progressListener)
                textureView.progressListener.onPreviewStarted();
        } catch (Exception e) {
            e.printStackTrace();
            if (null != textureView.progressListener)
                textureView.progressListener.onPreviewError(e);
        }
    }

    @Override
    public void onConfigureFailed(@NonNull CameraCaptureSession session) {
        if (null != textureView.progressListener)
            textureView.progressListener.onPreviewError(new IllegalAccessException("preview error"));
    }
}
