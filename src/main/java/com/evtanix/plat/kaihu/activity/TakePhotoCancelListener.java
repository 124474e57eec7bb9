/*
 * Closes the photo activity when the dialog this listener is attached to is cancelled.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.DialogInterface;

class TakePhotoCancelListener implements DialogInterface.OnCancelListener {
    final TakePhotoActivity activity;

    TakePhotoCancelListener(TakePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.finish();
    }
}
