/*
 * Reports a cancelled dialog, for example one dismissed with Back, to its SingleVideoHelper as a
 * failed result through notifyResult(false).
 */
package com.evtanix.plat.kaihu.util;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final SingleVideoHelper owner;

    DialogCancelListener(SingleVideoHelper helper) {
        owner = helper;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.notifyResult(false);
    }
}
