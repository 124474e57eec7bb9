package com.evtanix.plat.kaihu.alarm;

import android.content.DialogInterface;

/**
 * Dismiss listener attached to the alarm dialog in AlarmReceiver.showDialog.
 */
final class DismissListener
        implements DialogInterface.OnDismissListener {

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Nothing to do when the dialog is dismissed
    }

}
