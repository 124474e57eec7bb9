/*
 * Cancel-button handler that hands control to VideoActi.finishIfUnavailable, the same path a
 * cancelled dialog takes through BackCancelListener.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final VideoActi activity;

    CancelClickListener(VideoActi videoActi) {
        activity = videoActi;
    }

    @Override
    public void onClick(View v) {
        activity.finishIfUnavailable();
    }
}
