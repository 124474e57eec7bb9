package com.evtanix.plat.kaihu.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the delete bar when the toolbar starts sliding back in (leaving edit mode).
 */
class ShowToolbarAnimListener extends AnimatorListenerAdapter {
    final MsgCenterActivity activity;

    ShowToolbarAnimListener(MsgCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        activity.bottomBar.setVisibility(View.GONE);
    }
}
