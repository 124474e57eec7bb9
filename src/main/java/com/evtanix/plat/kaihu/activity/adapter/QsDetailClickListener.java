/*
 * Row click handler for QsFilterAdapter that opens the detail screen for the tapped Qs by its id
 * and logs a statistics event.
 */
package com.evtanix.plat.kaihu.activity.adapter;

import android.view.View;

import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.util.AppUtils;

class QsDetailClickListener implements View.OnClickListener {

    final QsFilterAdapter adapter;
    QsDetailClickListener(QsFilterAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Reads the Qs that bindViewHolder stored on the whole row view; rows without a tag are
        // ignored.
        Qs qs = (Qs) v.getTag();
        if (qs != null) {
            AppUtils.openQsDetail(adapter.activity, qs.getQsId(), "");

            StatsReporter.logEvent(adapter.activity, "g_click_kh_qs");
        }
    }
}
