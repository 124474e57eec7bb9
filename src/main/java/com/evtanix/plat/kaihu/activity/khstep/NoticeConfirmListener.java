package com.evtanix.plat.kaihu.activity.khstep;

import android.view.View;

/**
 * Confirm button of the account notice ("告知函"): the account is open, so the step ends and the
 * flow moves on.
 */
class NoticeConfirmListener implements View.OnClickListener {
    final ContractSignActi activity;
    final String notice;

    NoticeConfirmListener(ContractSignActi acti, String notice) {
        this.activity = acti;
        this.notice = notice;
    }

    @Override
    public void onClick(View v) {
        activity.finishAgreementStep();
    }
}
