/*
 * Camera contract shared by recorders: pick the front or back camera, release it, and register
 * listeners for per-frame face rectangles with the frame size, preview and surface lifecycle
 * events, and camera errors.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.graphics.RectF;

public interface VideoRecorder {

    interface FrameListener {
        void onFrame(RectF[] faceRects, int width, int height);
    }

    interface StateListener {
        void onPreviewStarted();

        void onSurfaceCreated();

        void onSurfaceDestroyed();

        void onPreviewError(Exception e);
    }

    interface ErrorListener {
        void onCameraError(Exception e);
    }

    void setFrontCamera(boolean front);

    void releaseCamera();

    void setErrorListener(ErrorListener listener);

    void setStateListener(StateListener listener);

    void setFrameListener(FrameListener listener);
}
