/*
 * Handler that, on any message, reports the scanner's stored detection flag and card info to the
 * current listener, if one is set.
 */
package com.evtanix.plat.kaihu.manager;

import android.os.Handler;
import android.os.Message;

class CardDetectHandler extends Handler {

    final BankCardScanner owner;

    CardDetectHandler(BankCardScanner owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (owner.listener != null) {
            owner.listener.onCardDetected(owner.cardDetected, owner.cardInfo);
        }
    }
}
