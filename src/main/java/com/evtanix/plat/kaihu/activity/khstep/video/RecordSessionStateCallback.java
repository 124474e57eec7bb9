/*
 * Capture-session callback for recording on RecordTextureView. When configured, it stores the
 * session and starts the repeating request, with face statistics when enabled, then starts the
 * view's mediaRecorder. The start or any failure is reported to statusListener.
 * FaceCaptureCallback reads the view through this object's textureView field.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

class RecordSessionStateCallback extends CameraCaptureSession.StateCallback {

    final RecordTextureView textureView;

    RecordSessionStateCallback(RecordTextureView textureView) {
        this.textureView = textureView;
    }

    @Override
    public void onConfigured(@NonNull CameraCaptureSession session) {
        if (null == textureView.cameraDevice || !textureView.isAvailable() || null == textureView.previewSize) {
            return;
        }
        textureView.captureSession = session;
        try {
            textureView.applyControlMode(textureView.previewRequestBuilder);
            // A faceDetectMode of -1 or a missing errorListener means no face detection, so no
            // capture callback is attached. Otherwise the mode is set on the request and
            // FaceCaptureCallback receives each completed frame.
            if (textureView.faceDetectMode == -1 || null == textureView.errorListener) {
                textureView.captureSession.setRepeatingRequest(textureView.previewRequestBuilder.build(), null, null);
            } else {
                textureView.previewRequestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, textureView.faceDetectMode);
                textureView.captureSession.setRepeatingRequest(textureView.previewRequestBuilder.build(), new FaceCaptureCallback(this), null);
            }
            // The recorder starts only after the repeating request was submitted. An exception
            // from either step goes to onRecordError instead of onRecordStarted.
            textureView.mediaRecorder.start();
            if (null != textureView.statusListener)
                textureView.statusListener.onRecordStarted();
        } catch (Exception e) {
            e.printStackTrace();
            if (null != textureView.statusListener)
                textureView.statusListener.onRecordError(e);
        }
    }

    @Override
    public void onConfigureFailed(@NonNull CameraCaptureSession session) {
        if (null != textureView.statusListener)
            textureView.statusListener.onRecordError(new IllegalArgumentException("open record error"));
    }

}
