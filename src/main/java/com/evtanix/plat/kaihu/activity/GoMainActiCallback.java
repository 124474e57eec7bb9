/*
 * Once a reason is chosen in the exit-reason dialog, calls onGoMainActi and then gotoMainActi on
 * the base activity; the reason string is not used.
 */
package com.evtanix.plat.kaihu.activity;

import com.evtanix.plat.kaihu.view.ExitReasonDialog;

/**
 * 选择后返回主界面
 */
class GoMainActiCallback implements ExitReasonDialog.OnReasonSelectedListener {

    final BaseActivity activity;

    GoMainActiCallback(BaseActivity act) {
        activity = act;
    }

    @Override
    public void onSelected(String reason) {
        activity.onGoMainActi();
        activity.gotoMainActi();
    }
}
