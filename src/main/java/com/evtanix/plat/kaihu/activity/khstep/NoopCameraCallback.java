/*
 * Camera callback whose preview-size handler is empty, so preview size notifications are ignored
 * and the stored activity reference is never read.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import com.soltetra.anychat.AnyChatCameraHelper;

class NoopCameraCallback implements AnyChatCameraHelper.OnCameraCallback {
    final VideoActi activity;

    NoopCameraCallback(VideoActi videoActi) {
        activity = videoActi;
    }

    @Override
    public void onPreviewSetCallback(int width, int height) {

    }
}
