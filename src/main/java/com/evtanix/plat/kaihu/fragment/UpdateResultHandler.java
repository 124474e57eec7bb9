/*
 * Receives the broker query result started in checkUpdate. On an error, the message object is
 * shown as a toast and the application exits. On any message, whatever its what value, the object
 * is passed to deliverResult as the jump's extra.
 */
package com.evtanix.plat.kaihu.fragment;

import android.content.Context;

import app.download.task.ErrorDisplayHandler;

// UpdateResultHandler - handles step bank info results
class UpdateResultHandler extends ErrorDisplayHandler {
    private final UpgradeActivity owner;

    UpdateResultHandler(UpgradeActivity owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public void handleError(int op, int arg1, Object obj) {
        owner.showToast((String)obj);
        owner.getBaseActivity().exitApplication();
    }

    @Override
    public void handleMessage(int what, int arg1, Object obj) {
        owner.deliverResult(obj);
    }
}
