package com.evtanix.plat.kaihu.activity.khstep.video;

import android.graphics.RectF;

/**
 * Recorder contract with separate listeners for face frames, state changes and errors.
 */
public interface VideoRecorder {

    interface FrameListener {
        /**
         * faceRects belong to a frame of width by height pixels.
         */
        void onFrame(RectF[] faceRects, int width, int height);
    }

    interface StateListener {
        void onStart2();

        void onStop2();

        void onPause2();

        void onError3(Exception e);
    }

    interface ErrorListener {
        void onError2(Exception e);
    }

    void setFrontCamera(boolean front);

    void releaseCamera();

    void setErrorListener(ErrorListener listener);

    void setStateListener(StateListener listener);

    void setFrameListener(FrameListener listener);
}
