/*
 * Click listener that calls onGoMainActi and then gotoMainActi, the same pair in the same order as
 * the exit-reason callback.
 */
package com.evtanix.plat.kaihu.activity;

import android.view.View;

/**
 * 点击后返回主界面
 */
class GoMainClickListener implements View.OnClickListener {

    final BaseActivity activity;

    GoMainClickListener(BaseActivity base) {
        activity = base;
    }

    @Override
    public void onClick(View view) {
        activity.onGoMainActi();
        activity.gotoMainActi();
    }
}
