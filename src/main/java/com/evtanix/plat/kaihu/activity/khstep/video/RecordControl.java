/*
 * Defines a recorder that reports detected faces, errors and state changes to listeners set on it,
 * can switch audio on or off, and frees its resources through release().
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.graphics.RectF;

public interface RecordControl {
    interface ErrorCallback {
        void onError2(Exception e);
    }

    interface StateListener {

        void onReady();

        void onFailed(Exception e);

        void onStarted();

        void onStopped();
    }

    interface FaceListener {
        void onFacesDetected(RectF[] faces, int imgWidth, int imgHeight);
    }

    void setFaceListener(FaceListener l);

    void setErrorListener(ErrorCallback l);

    void setStateListener(StateListener l);

    void setAudioEnabled(boolean enabled);

    void release();
}
