/*
 * Later button of the optional-update dialog: it skips the download and goes on through
 * scheduleCheck toward the launch jump.
 */
package com.evtanix.plat.kaihu.fragment;

import android.view.View;

class SkipUpdateClickListener implements View.OnClickListener {
    private final UpgradeCheckHandler owner;

    SkipUpdateClickListener(UpgradeCheckHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.activity.scheduleCheck();
    }
}
