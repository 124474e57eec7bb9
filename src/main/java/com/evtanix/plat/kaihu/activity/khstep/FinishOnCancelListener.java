/*
 * Dialog cancel listener that finishes the activity outright, unlike BackCancelListener, which
 * leaves the decision to finishIfUnavailable.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    final VideoActi activity;

    FinishOnCancelListener(VideoActi videoActi) {
        activity = videoActi;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
