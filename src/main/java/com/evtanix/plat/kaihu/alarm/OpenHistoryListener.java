/*
 * Handles a click that opens the history record screen, passing it "jxkh", and then records the
 * "g_bdpush_btn_jxkh" event with StatsReporter.
 */
package com.evtanix.plat.kaihu.alarm;

import android.content.Context;
import android.view.View;

import com.evtanix.plat.kaihu.activity.HistoryRecordActi;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.util.IntentUtil;

final class OpenHistoryListener
        implements View.OnClickListener {

    final Context context;

    OpenHistoryListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        IntentUtil.startIntent(context, HistoryRecordActi.newIntent(context, "jxkh"));
        StatsReporter.trackEvent(context, "g_bdpush_btn_jxkh");
    }

}
