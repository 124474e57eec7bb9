/*
 * Per-frame camera2 capture callback that reads the face statistics from each completed capture
 * while the RecordTextureView is recording. It scales their sensor-space bounds into view pixels,
 * rotates them, and hands the resulting rectangles to the view's errorListener. All its state is
 * reached through the RecordSessionStateCallback it is built with. That callback attaches it only
 * when a face-detect mode and an errorListener are set.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;

import androidx.annotation.NonNull;

import com.evtanix.plat.kaihu.util.Logger2;

class FaceCaptureCallback extends CameraCaptureSession.CaptureCallback {

    final RecordSessionStateCallback sessionCallback;

    FaceCaptureCallback(RecordSessionStateCallback callback) {
        sessionCallback = callback;
    }

    @Override
    public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
        super.onCaptureCompleted(session, request, result);

        // Frames completed while the view is not recording produce no face callback at all.
        if (!sessionCallback.textureView.recording)
            return;

        Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
        RectF[] rectFArr = RecordTextureView.EMPTY_RECTS;
        int width = sessionCallback.textureView.getWidth();
        int height = sessionCallback.textureView.getHeight();
        // Width and height are exchanged unless the view's long side already fits the sensor
        // orientation: a 1080x1920 view with orientation 90 becomes 1920x1080, while the same view
        // with orientation 0 keeps its size.
        if (!(
                height > width && (sessionCallback.textureView.sensorOrientation == 0 || sessionCallback.textureView.sensorOrientation == 180)
                        || width > height && (sessionCallback.textureView.sensorOrientation == 90 || sessionCallback.textureView.sensorOrientation == 270))) {
            // 如果宽高对调了
            int temp = width; width = height; height = temp;
        }
        if (null != faces && faces.length > 0) {
            // These ratios map sensor active-array coordinates onto the view size after any swap
            // above.
            float xRatio = width * 1f / sessionCallback.textureView.sensorSize.getWidth();
            float yRatio = height * 1f / sessionCallback.textureView.sensorSize.getHeight();
            int size = faces.length;
            rectFArr = new RectF[size];
            for (int i = 0; i < size; i++) {
                Face face = faces[i];
                Rect bounds = face.getBounds();
                float left = bounds.left * xRatio, top = bounds.top * yRatio
                        , right = bounds.right * xRatio, bottom = bounds.bottom * yRatio;
                Logger2.log("RecordTextureView", "face score:" + face.getScore());
                if (sessionCallback.textureView.flashOn) {
                    // Without flashOn the box is turned a quarter turn: the new x range comes from
                    // height minus the scaled bottom and top, and the new y range is the scaled
                    // left and right. With flashOn the y range is also mirrored against width.
                    rectFArr[i] = new RectF(height - bottom, width - right, height - top, width - left);
                } else
                    rectFArr[i] = new RectF(height - bottom, left, height - top, right);
                Logger2.log("RecordTextureView", "rectF:" + rectFArr[i]);
            }
        }

        // When no faces are reported, the shared empty array is passed. The dimensions go in
        // height, width order.
        sessionCallback.textureView.errorListener.onFaceDetected(rectFArr, height, width);
    }
}
