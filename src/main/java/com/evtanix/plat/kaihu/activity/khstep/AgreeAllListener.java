package com.evtanix.plat.kaihu.activity.khstep;

import android.widget.CompoundButton;

/**
 * The agree-all box of ContractSignActi: every change re-evaluates the next button.
 */
class AgreeAllListener implements CompoundButton.OnCheckedChangeListener {
    final ContractSignActi activity;

    AgreeAllListener(ContractSignActi acti) {
        this.activity = acti;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.updateNextButton();
    }
}
