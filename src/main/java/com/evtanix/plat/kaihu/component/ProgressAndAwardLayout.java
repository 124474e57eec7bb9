/*
 * A compound view that inflates its own layout, listens for clicks on two child views, and for one
 * of them opens the history record screen and reports a stats event.
 */
package com.evtanix.plat.kaihu.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.HistoryRecordActi;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.util.IntentUtil;

public class ProgressAndAwardLayout extends BaseComp implements View.OnClickListener {

    public ProgressAndAwardLayout(Context context) {
        super(context);
    }

    public ProgressAndAwardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        // The layout is inflated into this view before the findViewById calls below, because those
        // children exist only once it is attached here.
        inflate(getContext(), R.layout.progress_award_layout, this);
        findViewById(R.id.ss).setOnClickListener(this);
        findViewById(R.id.qddrw).setOnClickListener(this);
        underView = findViewById(R.id.under_view);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.ss:
            // Navigation happens first, then the click is reported under a fixed event key.
            IntentUtil.startActivity(getContext(), HistoryRecordActi.class);
            StatsReporter.trackEvent(getContext(), "g_click_jx_khjd");
            break;
        case R.id.qddrw:

            break;
        }
    }
}
