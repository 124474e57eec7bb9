package com.evtanix.plat.kaihu.activity.khstep;

import com.evtanix.plat.kaihu.util.AgreementSignDialog;

/**
 * The agreement list's sign dialog: once every contract is signed the agreement step is done;
 * a cancel closes the progress dialog and the user stays on the list.
 */
class SignDialogListener implements AgreementSignDialog.SignCallback {
    final AgreementActi activity;

    SignDialogListener(AgreementActi acti) {
        this.activity = acti;
    }

    @Override
    public void onSigned() {
        activity.finishAgreementStep();
    }

    @Override
    public void onCancel() {
        activity.dismissProgressDialog();
    }
}
