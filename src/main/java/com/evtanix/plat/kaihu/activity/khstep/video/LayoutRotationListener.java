/*
 * Watches layout changes until the display rotation equals the activity's required rotation, then
 * starts the camera using the saved state.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.os.Bundle;
import android.view.View;

class LayoutRotationListener implements android.view.View.OnLayoutChangeListener {
    final BaseCameraActivity activity;
    final Bundle savedState;

    LayoutRotationListener(BaseCameraActivity acti, Bundle savedState) {
        activity = acti;
        this.savedState = savedState;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // readyToStart stays set after the first match, so later layout passes skip camera setup.
        if (!activity.readyToStart) {
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            if (rotation == activity.requiredRotation) {
                // The saved state is applied before the camera resumes.
                activity.onCameraReady(savedState);
                activity.resumeCamera();
                activity.readyToStart = true;
            }
        }
    }
}
