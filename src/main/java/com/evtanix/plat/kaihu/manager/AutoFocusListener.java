/*
 * Camera autofocus callback that cancels the camera's autofocus once focusing succeeds and does
 * nothing when it fails.
 */
package com.evtanix.plat.kaihu.manager;

import android.hardware.Camera;

class AutoFocusListener implements Camera.AutoFocusCallback {

    final CameraManager2 owner;

    AutoFocusListener(CameraManager2 owner) {
        this.owner = owner;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            camera.cancelAutoFocus();
        }
    }
}
