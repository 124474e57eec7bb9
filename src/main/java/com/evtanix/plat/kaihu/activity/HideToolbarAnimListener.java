package com.evtanix.plat.kaihu.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Shows the delete bar once the toolbar has slid out (entering edit mode).
 */
class HideToolbarAnimListener extends AnimatorListenerAdapter {
    final MsgCenterActivity activity;

    HideToolbarAnimListener(MsgCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.bottomBar.setVisibility(View.VISIBLE);
    }
}
