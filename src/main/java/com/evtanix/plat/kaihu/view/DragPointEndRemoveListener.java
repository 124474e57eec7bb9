/*
 * When the animation it is attached to ends, detaches the bubble from its parent ViewGroup.
 */
package com.evtanix.plat.kaihu.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

class DragPointEndRemoveListener extends AnimatorListenerAdapter {
    final DragPointView.DragPointBubble owner;

    DragPointEndRemoveListener(DragPointView.DragPointBubble dragPointBubble) {
        owner = dragPointBubble;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The bubble must still be attached to a ViewGroup parent when the animation ends.
        ViewGroup viewGroup = (ViewGroup) owner.getParent();
        viewGroup.removeView(owner);
    }
}
