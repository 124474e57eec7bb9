/*
 * Click listener for the Exit button of a forced upgrade dialog; it calls exitApplication on the
 * stored BaseActivity.
 */
package com.evtanix.plat.kaihu.util;

import android.view.View;

import com.evtanix.plat.kaihu.activity.BaseActivity;

final class ExitClickListener implements View.OnClickListener {

    final BaseActivity activity;

    ExitClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.exitApplication();
    }
}
