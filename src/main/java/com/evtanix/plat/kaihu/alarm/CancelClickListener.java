/*
 * Handles the cancel button of a confirm dialog: a click closes the dialog, then records the
 * "g_bdpush_btn_qx" event with StatsReporter for the given context.
 */
package com.evtanix.plat.kaihu.alarm;

import android.content.Context;
import android.view.View;

import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

final class CancelClickListener
        implements View.OnClickListener {

    final ConfirmDialog dialog;

    final Context context;

    CancelClickListener(ConfirmDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        StatsReporter.trackEvent(context, "g_bdpush_btn_qx");
    }

}
