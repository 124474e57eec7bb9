/*
 * Handler that, for any message it receives, shows its owning CardScanCallback's occlusion dialog
 * with the context that callback supplies at that moment.
 */
package com.evtanix.plat.kaihu.util;

import android.os.Handler;
import android.os.Message;

class DialogHandler extends Handler {
    final ImageUtil2.CardScanCallback owner;

    DialogHandler(ImageUtil2.CardScanCallback owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        owner.showEclipsingDialog(owner.getContexts());
    }
}
