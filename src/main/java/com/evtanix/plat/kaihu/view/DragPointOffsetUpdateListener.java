/*
 * Feeds an integer animator into the bubble's offset, redrawing on each frame.
 */
package com.evtanix.plat.kaihu.view;

import android.animation.ValueAnimator;

class DragPointOffsetUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final DragPointView.DragPointBubble owner;

    DragPointOffsetUpdateListener(DragPointView.DragPointBubble dragPointBubble) {
        owner = dragPointBubble;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must emit Integer values, or this cast fails.
        owner.offset = (Integer) animation.getAnimatedValue();
        owner.invalidate();
    }
}
