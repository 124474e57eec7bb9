package com.evtanix.plat.kaihu.activity.khstep;

import android.view.View;

/**
 * Cancel button of the Hong Kong contract dialog: nothing is signed and the user stays on the
 * agreement list, so only the page's progress state is cleared.
 */
class SignCancelListener implements View.OnClickListener {
    final AgreementActi activity;

    SignCancelListener(AgreementActi acti) {
        this.activity = acti;
    }

    @Override
    public void onClick(View v) {
        activity.dismissProgressDialog();
    }
}
