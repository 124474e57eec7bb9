/*
 * Legacy camera face-detection listener created by FaceDetectionStarter. For each detection it
 * maps every face rectangle through the view's transformMatrix into view pixels. It passes them,
 * with the width and height fixed at setup, to the view's faceDetectionListener when one is set.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.graphics.RectF;
import android.hardware.Camera;

class SurfaceFaceDetectionListener implements Camera.FaceDetectionListener {

    final FaceDetectionStarter owner;
    final int width;
    final int height;

    SurfaceFaceDetectionListener(FaceDetectionStarter faceDetectionStarter, int width, int height) {
        owner = faceDetectionStarter;
        this.width = width; this.height = height;
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        // Detections are dropped while the view has no recorder.
        if (owner.surfaceView.recorder == null)
            return;

        RectF[] rectFArr = RecordSurfaceView.emptyRects;
        if (null != faces && faces.length > 0) {
            int size = faces.length;
            rectFArr = new RectF[size];
            for (int i = 0; i < size; i++) {
                Camera.Face face = faces[i];
                // mapRect rewrites this new RectF in place, turning the driver's -1000..1000
                // coordinates into view pixels.
                rectFArr[i] = new RectF(face.rect);
                owner.surfaceView.transformMatrix.mapRect(rectFArr[i]);
            }
        }

        if (null != owner.surfaceView.faceDetectionListener) {
            owner.surfaceView.faceDetectionListener.onFaceDetected(rectFArr, width, height);
        }
    }
}
