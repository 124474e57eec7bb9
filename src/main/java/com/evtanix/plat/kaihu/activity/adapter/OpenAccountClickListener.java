/*
 * Click handler for the open-account button in QsFilterAdapter rows; one instance serves every
 * row.
 */
package com.evtanix.plat.kaihu.activity.adapter;

import android.view.View;

import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.util.AppUtils;

class OpenAccountClickListener implements View.OnClickListener {

    final QsFilterAdapter adapter;
    OpenAccountClickListener(QsFilterAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The tag is the row's Qs, set on the button by QsFilterAdapter.bindViewHolder; a missing
        // tag makes the click do nothing.
        Qs qs = (Qs) v.getTag();
        if (qs != null) {
            // Hides the soft keyboard before the account flow opens.
            adapter.activity.hideSoftInputFromWindow();
            // 直接开户
            AppUtils.openAccount(adapter.activity, qs, "");
            StatsReporter.logEvent(adapter.activity, "g_click_kh_btn_kh");
        }
    }
}
