/*
 * Exit button of the forced-update dialog: turning down a mandatory update exits the whole
 * application through the host activity.
 */
package com.evtanix.plat.kaihu.fragment;

import android.view.View;

class ExitAppClickListener implements View.OnClickListener {
    private final UpgradeCheckHandler owner;

    ExitAppClickListener(UpgradeCheckHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.activity.getBaseActivity().exitApplication();
    }
}
