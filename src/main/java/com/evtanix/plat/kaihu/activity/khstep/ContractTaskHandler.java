package com.evtanix.plat.kaihu.activity.khstep;

import android.content.Context;

import com.evtanix.plat.kaihu.net.AccountRequest;

/**
 * The agreement pages' task handler: every answer goes to handleResult and every failure to
 * handleError of the page; a failure the page leaves unhandled goes to onError (a toast).
 */
class ContractTaskHandler extends AccountRequest {
    final AgreementListActi activity;

    ContractTaskHandler(AgreementListActi acti, Context context) {
        super(context);
        this.activity = acti;
    }

    @Override
    public void handleMessage(int what, int taskId, Object obj) {
        super.handleMessage(what, taskId, obj);
        activity.handleResult(what, taskId, obj);
    }

    @Override
    public boolean handleError(int what, int taskId, int requestId, int subType, Object obj) {
        if (activity.handleError(what, taskId, requestId, subType, obj)) {
            return true;
        }
        return super.handleError(what, taskId, requestId, subType, obj);
    }
}
