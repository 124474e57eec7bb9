/*
 * Callback passed to b_2.e() by BankCardScanner.startScan. It stores each outcome on the owning
 * scanner and forwards it to the current listener, if one is set. The EXBankCardInfo overload sets
 * cardDetected to true and stores the card. The other two result overloads clear both fields and
 * report failure with null info. Camera denial is passed straight through.
 */
package com.evtanix.plat.kaihu.manager;

import android.graphics.Bitmap;

import dalravex.bankcard.EXBankCardInfo;
import dalravex.bankcard.o;

class CardCallback implements o {

    final BankCardScanner owner;

    CardCallback(BankCardScanner owner) {
        this.owner = owner;
    }

    @Override
    public void a(int resultCode, EXBankCardInfo info) {
        owner.cardInfo = info;
        owner.cardDetected = true;
        if (owner.listener != null) {
            owner.listener.onCardDetected(owner.cardDetected, owner.cardInfo);
        }
    }

    @Override
    public void onCameraDenied() {
        if (owner.listener != null) {
            owner.listener.onCameraDenied();
        }
    }

    @Override
    public void a(int resultCode) {
        owner.cardInfo = null;
        owner.cardDetected = false;
        if (owner.listener != null) {
            owner.listener.onCardDetected(owner.cardDetected, owner.cardInfo);
        }
    }

    @Override
    public void a(int resultCode, Bitmap bitmap) {
        owner.cardInfo = null;
        owner.cardDetected = false;
        if (owner.listener != null) {
            owner.listener.onCardDetected(owner.cardDetected, owner.cardInfo);
        }
    }
}
