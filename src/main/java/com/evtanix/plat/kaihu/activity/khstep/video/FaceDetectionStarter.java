/*
 * Runnable that sets up face detection for the legacy-camera RecordSurfaceView. It builds the
 * view's transformMatrix so that driver face coordinates map into view pixels. It then registers a
 * SurfaceFaceDetectionListener carrying the view size and starts detection. Any failure is only
 * printed.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

class FaceDetectionStarter implements Runnable {

    final RecordSurfaceView surfaceView;

    FaceDetectionStarter(RecordSurfaceView recordSurfaceView) {
        surfaceView = recordSurfaceView;
    }

    @Override
    public void run() {
        try {
            int width = surfaceView.getWidth();
            int height = surfaceView.getHeight();
            // Width and height are exchanged when a portrait view meets orientation 0 or 180, or a
            // landscape view meets 90 or 270, e.g. 1080x1920 with orientation 0 becomes 1920x1080.
            if (
                    height > width && (surfaceView.orientation == 0 || surfaceView.orientation == 180)
                    || width > height && (surfaceView.orientation == 90 || surfaceView.orientation == 270)) {
                // 如果宽高对调了
                int temp = width; width = height; height = temp;
            }

            // Legacy camera face rectangles span -1000..1000 on each axis, so the steps must run
            // in this order: mirror for the front camera, rotate, scale by size/2000, then shift
            // by half the size. Together they land the rectangles in 0..width and 0..height.
            surfaceView.transformMatrix.setScale(surfaceView.frontCamera ? -1 : 1, 1);
            surfaceView.transformMatrix.postRotate(surfaceView.orientation);
            surfaceView.transformMatrix.postScale(width / 2000f, height / 2000f);
            surfaceView.transformMatrix.postTranslate(width / 2f, height / 2f);
            surfaceView.camera.setFaceDetectionListener(new SurfaceFaceDetectionListener(this, width, height));
            surfaceView.camera.startFaceDetection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
