package com.evtanix.plat.kaihu.activity.khstep.video;

import android.os.Handler;
import android.os.Message;

class FaceViewHandler extends Handler {
    final FaceView faceView;

    FaceViewHandler(FaceView view) {
        faceView = view;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only what == 1 is handled: the pending update is marked done and the pending face
        // rectangles are drawn. Other messages are ignored.
        if (msg.what == 1) {
            faceView.updatePending = false;
            faceView.faceRects = faceView.pendingFaceRects;
            faceView.invalidate();
        }
    }
}
