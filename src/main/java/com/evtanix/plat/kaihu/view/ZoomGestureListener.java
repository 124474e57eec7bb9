/*
 * Handles double taps on a ClipZoomImageView. Below midScale, it schedules an animated zoom to
 * midScale around the tap point, and otherwise a zoom back to initScale. It sets isAutoScale, so
 * further double taps are ignored until that flag is cleared.
 */
package com.evtanix.plat.kaihu.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {
    
    final ClipZoomImageView zoomView;
    
    ZoomGestureListener(ClipZoomImageView zoomView) {
        this.zoomView = zoomView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        if (zoomView.isAutoScale) {
            // The event is still consumed while an animation runs.
            return true;
        }

        float x = event.getX();
        float y = event.getY();

        if (zoomView.getScale() < ClipZoomImageView.midScale) {

            // The 16 ms delay is about one frame at 60 frames per second.
            zoomView.postDelayed(zoomView.new AutoScaleRunnable(ClipZoomImageView.midScale, x, y),
                    16);
            zoomView.isAutoScale = true;

        } else {
            zoomView.postDelayed(zoomView.new AutoScaleRunnable(zoomView.initScale, x, y), 16);
            zoomView.isAutoScale = true;
        }

        return true;
    }
}
