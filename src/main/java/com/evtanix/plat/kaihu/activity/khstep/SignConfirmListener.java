package com.evtanix.plat.kaihu.activity.khstep;

import android.view.View;

/**
 * Confirm button of the contract preview dialog: signing goes ahead once the user has seen the
 * contract (ContractSignActi sends its open-account request, AgreementActi its sign flow).
 */
class SignConfirmListener implements View.OnClickListener {
    final AgreementActi activity;

    SignConfirmListener(AgreementActi acti) {
        this.activity = acti;
    }

    @Override
    public void onClick(View v) {
        if (activity instanceof ContractSignActi) {
            ((ContractSignActi) activity).requestSign();
        } else {
            activity.confirmAgreement();
        }
    }
}
