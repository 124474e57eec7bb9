/*
 * Click handler for a ConfirmDialog's cancel action. It closes the dialog and records a statistics
 * event against the owning PluginSettingActi's context.
 */
package com.evtanix.plat.kaihu.activity;

import android.view.View;

import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

class CancelClickListener implements View.OnClickListener {

    final PluginSettingActi activity;
    final ConfirmDialog dialog;

    CancelClickListener(PluginSettingActi activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before tracking, so it closes even if the report fails.
        dialog.dismiss();
        StatsReporter.trackEvent(activity.getContext(), "g_click_xz_button_qx");
    }
}
