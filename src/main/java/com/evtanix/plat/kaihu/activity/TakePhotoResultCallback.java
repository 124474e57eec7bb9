/*
 * Receives the camera manager's photo-saved callback and switches the activity to its post-capture
 * layout; the saved file path goes unused.
 */
package com.evtanix.plat.kaihu.activity;

import com.evtanix.plat.kaihu.manager.CameraManager2;

class TakePhotoResultCallback implements CameraManager2.PhotoCallback {
    final TakePhotoActivity activity;

    TakePhotoResultCallback(TakePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPhotoSaved(String filepath) {
        activity.showPostCaptureLayout();
    }
}
