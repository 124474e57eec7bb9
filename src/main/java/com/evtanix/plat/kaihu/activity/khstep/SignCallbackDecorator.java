package com.evtanix.plat.kaihu.activity.khstep;

import com.evtanix.plat.kaihu.util.AgreementSignDialog;

/**
 * Sign callback of the step pages that act only once the contract is signed; a cancelled
 * signature leaves the page as it is.
 */
abstract class SignCallbackDecorator implements AgreementSignDialog.SignCallback {

    @Override
    public void onCancel() {
    }
}
