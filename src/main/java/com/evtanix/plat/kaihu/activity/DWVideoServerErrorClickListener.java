package com.evtanix.plat.kaihu.activity;

import android.view.View;

import com.evtanix.plat.kaihu.R;

/**
 * The video service error dialog's buttons: the hotline calls customer service, cancel closes
 * the page.
 */
class DWVideoServerErrorClickListener implements View.OnClickListener {
    final DWVideoActivity activity;

    DWVideoServerErrorClickListener(DWVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_positive) {
            activity.contactService();
            activity.onEventWithQsName("kh_btn_dial_customer_service");
        } else if (id == R.id.btn_negative) {
            activity.finish();
        }
    }
}
