/*
 * MediaRecorder error listener for RecordSurfaceView that forwards each recorder error to the
 * view's recordListener, when set, as an IllegalAccessException whose message carries the what
 * code; the extra code is not passed on.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.media.MediaRecorder;

class RecordSurfaceErrorListener implements MediaRecorder.OnErrorListener {

    final RecordSurfaceView surfaceView;

    RecordSurfaceErrorListener(RecordSurfaceView recordSurfaceView) {
        surfaceView = recordSurfaceView;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        if (null != surfaceView.recordListener)
            surfaceView.recordListener.onRecordError(new IllegalAccessException("start record onError " + what));
    }
}
