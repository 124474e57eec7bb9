package com.evtanix.plat.kaihu.activity;

import android.content.DialogInterface;

/**
 * Cancelling the video service error dialog closes the page.
 */
class DWVideoServerErrorCancelListener implements DialogInterface.OnCancelListener {
    final DWVideoActivity activity;

    DWVideoServerErrorCancelListener(DWVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
