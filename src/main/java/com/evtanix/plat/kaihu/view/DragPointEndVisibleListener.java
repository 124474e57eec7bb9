/*
 * When the animation ends, removes the bubble from its parent and then makes the outer view
 * visible, so the outer view reappears only once the bubble is gone.
 */
package com.evtanix.plat.kaihu.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

class DragPointEndVisibleListener extends AnimatorListenerAdapter {
    final DragPointView.DragPointBubble owner;

    DragPointEndVisibleListener(DragPointView.DragPointBubble dragPointBubble) {
        owner = dragPointBubble;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The bubble must still be attached to a ViewGroup parent here.
        ViewGroup viewGroup = (ViewGroup) owner.getParent();
        viewGroup.removeView(owner);

        owner.outer.setVisibility(View.VISIBLE);
    }
}
