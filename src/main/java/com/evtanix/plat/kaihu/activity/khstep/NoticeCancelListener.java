package com.evtanix.plat.kaihu.activity.khstep;

import android.view.View;

/**
 * Cancel button of the account notice: the user stays on the contract page.
 */
class NoticeCancelListener implements View.OnClickListener {
    final ContractSignActi activity;

    NoticeCancelListener(ContractSignActi acti) {
        this.activity = acti;
    }

    @Override
    public void onClick(View v) {
        activity.dismissProgressDialog();
    }
}
