/*
 * MediaRecorder error listener for RecordTextureView that forwards each recorder error to the
 * view's statusListener, when set, as an IllegalAccessException whose message carries the what
 * code; the extra code is not passed on.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.media.MediaRecorder;

class RecordTextureErrorListener implements MediaRecorder.OnErrorListener {

    final RecordTextureView textureView;

    RecordTextureErrorListener(RecordTextureView recordTextureView) {
        textureView = recordTextureView;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        if (null != textureView.statusListener)
            textureView.statusListener.onRecordError(new IllegalAccessException("start record onError " + what));
    }
}
