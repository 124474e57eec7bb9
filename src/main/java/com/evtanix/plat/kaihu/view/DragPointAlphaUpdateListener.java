/*
 * Drives the bubble's horizontal center from a float animator: each frame writes the animated
 * value to center.x and asks for a redraw.
 */
package com.evtanix.plat.kaihu.view;

import android.animation.ValueAnimator;

class DragPointAlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final DragPointView.DragPointBubble owner;

    DragPointAlphaUpdateListener(DragPointView.DragPointBubble dragPointBubble) {
        owner = dragPointBubble;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must emit Float values, or this cast fails.
        owner.center.x = (Float) animation.getAnimatedValue();
        owner.invalidate();
    }
}
