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
        // Only what == 1 is handled: debug drawing is turned off and the last detected faces are
        // drawn. Other messages are ignored.
        if (msg.what == 1) {
            faceView.debugDraw = false;
            faceView.faces = faceView.lastFaces;
            faceView.invalidate();
        }
    }
}
