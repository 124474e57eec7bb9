/*
 * Click listener that calls exit on the base activity as soon as the view is clicked.
 */
package com.evtanix.plat.kaihu.activity;

import android.view.View;

/**
 * 退出
 */
class ExitClickListener implements View.OnClickListener {

    final BaseActivity activity;

    ExitClickListener(BaseActivity base) {
        activity = base;
    }

    @Override
    public void onClick(View view) {
        activity.exit();
    }
}
