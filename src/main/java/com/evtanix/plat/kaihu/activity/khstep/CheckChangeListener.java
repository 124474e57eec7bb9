package com.evtanix.plat.kaihu.activity.khstep;

import android.widget.CompoundButton;

/**
 * Tick-box listener of the agreement pages. On ContractSignActi a protocol box re-evaluates the
 * next button; on the agreement list the subscription box unlocks the confirm button.
 */
class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final AgreementListActi activity;

    CheckChangeListener(AgreementListActi acti) {
        this.activity = acti;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (activity instanceof ContractSignActi) {
            ((ContractSignActi) activity).updateNextButton();
        } else if (activity.confirmButton != null) {
            if (isChecked) {
                activity.confirmButton.release();
            } else {
                activity.confirmButton.lock();
            }
        }
    }
}
