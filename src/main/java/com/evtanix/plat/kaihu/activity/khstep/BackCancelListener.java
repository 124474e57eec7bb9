/*
 * Dialog cancel listener that delegates to VideoActi.finishIfUnavailable, so the activity decides
 * whether cancelling the dialog also closes the screen.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.content.DialogInterface;

class BackCancelListener implements DialogInterface.OnCancelListener {
    final VideoActi activity;

    BackCancelListener(VideoActi videoActi) {
        activity = videoActi;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finishIfUnavailable();
    }
}
