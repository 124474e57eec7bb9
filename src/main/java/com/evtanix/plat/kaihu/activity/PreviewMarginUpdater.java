/*
 * Lines up the bottom mask and the camera frame with the preview's mask rectangle, reading the
 * activity's preview, cameraFrame and isFront fields; it does nothing until the preview exists and
 * has both a mask rect and a first child.
 */
package com.evtanix.plat.kaihu.activity;

import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.evtanix.plat.kaihu.R;

class PreviewMarginUpdater implements Runnable {
    final TakePhotoActivity activity;

    PreviewMarginUpdater(TakePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.preview != null) {
            Rect rect = activity.preview.getMaskRect();
            if (rect != null && activity.preview.getChildCount() > 0) {
                View view = activity.preview.getChildAt(0);
                View bottomMask = activity.findViewById(R.id.v_takephoto_bottommask);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomMask.getLayoutParams();
                // The rect's left edge serves as both side margins, so the bottom mask is inset
                // equally on each side.
                params.rightMargin = params.leftMargin = rect.left;
                // The bottom margin is rect.top plus the first child's top, e.g. a rect top of 100
                // and a child top of 40 give 140.
                params.bottomMargin = rect.top + view.getTop();
                bottomMask.setLayoutParams(params);
                params = (RelativeLayout.LayoutParams) activity.cameraFrame.getLayoutParams();
                // With the front camera the frame starts at the top and leaves the button bar's
                // height free below; with the back camera both margins follow the mask rect.
                if (activity.isFront) {
                    params.topMargin = 0;
                    params.bottomMargin = activity.getResources().getDimensionPixelSize(
                            R.dimen.takephoto_camerabtns_height);
                } else {
                    params.bottomMargin = rect.top;
                    params.topMargin = rect.top + view.getTop();
                }
                activity.cameraFrame.setLayoutParams(params);
            }
        }
    }
}
