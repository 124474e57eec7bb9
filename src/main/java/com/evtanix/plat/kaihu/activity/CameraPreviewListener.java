/*
 * Forwards preview events to the owning photo activity: a surface reset re-runs its camera layout,
 * a size change sets the shared mask ratio, and an error is reported before falling back to the
 * system camera.
 */
package com.evtanix.plat.kaihu.activity;

import com.evtanix.plat.kaihu.util.DisplayUtils;
import com.evtanix.plat.kaihu.view.MaskView;
import com.evtanix.plat.kaihu.view.Preview;

class CameraPreviewListener implements Preview.PreviewListener {
    final TakePhotoActivity activity;

    CameraPreviewListener(TakePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSurfaceReset() {
        if (activity.preview != null) {
            activity.updateLayoutForCamera();
        }
    }

    @Override
    public void onSizeChanged(int screenHeight) {
        // A height equal to the full screen height picks 0.85 and any other height picks 0.8;
        // RATIO is static, so every MaskView shares it.
        if (DisplayUtils.getScreenHeight(activity.that) == screenHeight) {
            MaskView.RATIO = 0.85f;
        } else {
            MaskView.RATIO = 0.8f;
        }
    }

    @Override
    public void onError(Exception e) {
        activity.handleCameraError(e);
        activity.launchSystemCameraOnError();
    }
}
