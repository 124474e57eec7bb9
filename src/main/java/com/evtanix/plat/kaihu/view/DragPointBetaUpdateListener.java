/*
 * Drives the bubble's vertical center from a float animator: each frame writes the animated value
 * to center.y and asks for a redraw.
 */
package com.evtanix.plat.kaihu.view;

import android.animation.ValueAnimator;

class DragPointBetaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final DragPointView.DragPointBubble owner;

    DragPointBetaUpdateListener(DragPointView.DragPointBubble dragPointBubble) {
        owner = dragPointBubble;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must emit Float values, or this cast fails.
        owner.center.y = (Float) animation.getAnimatedValue();
        owner.invalidate();
    }
}
