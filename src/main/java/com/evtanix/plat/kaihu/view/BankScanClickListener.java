/*
 * Handles taps on the scan button and logs a stats event first. When the view's pending flag is
 * set, it starts the shared scanner at once. Otherwise it opens a two-button dialog whose handler
 * chooses between a camera scan and picking an image.
 */
package com.evtanix.plat.kaihu.view;

import android.view.View;

import com.evtanix.plat.kaihu.manager.BankCardScanner;
import com.evtanix.plat.kaihu.stat.StatsReporter;

class BankScanClickListener implements View.OnClickListener {
    
    final BankScanView view;
    
    BankScanClickListener(BankScanView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        StatsReporter.logEvent(view.getContext(), "i_click_sfcg_btn_ocr");
        if (view.pending) {
            BankCardScanner.getInstance().startScan(view.getContext(), view.connectionListener);
        } else {
            TwoButtonDialog useDialog = new TwoButtonDialog(view.getContext());
            // Passes itself so the dialog handler can reach the view through owner.view.
            useDialog.setClickListener(new BankScanDialogClickListener(this));
            useDialog.show();
        }
    }
    
}
