/*
 * Inflates the progress and award header into this component, stores its under-line view in the
 * inherited underView field, and handles taps through its own onClick. A tap on the history entry
 * opens the history record screen and then logs a click event.
 */
package com.evtanix.plat.kaihu.sdk.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.activity.HistoryRecordActi;
import com.evtanix.plat.kaihu.sdk.api.EventTracker;
import com.evtanix.plat.kaihu.sdk.util.IntentUtil;

public class ProgressAndAwardLayout extends BaseComp implements View.OnClickListener {

    public ProgressAndAwardLayout(Context context) {
        super(context);

    }

    public ProgressAndAwardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        inflate(getContext(), R.layout.kh_progress_award_layout, this);
        findViewById(R.id.my_history).setOnClickListener(this);
        findViewById(R.id.my_progress).setOnClickListener(this);
        underView = findViewById(R.id.progress_head_under);
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id, and the history case starts the activity before it
        // tracks the event.
        switch (v.getId()) {
            case R.id.my_history:
                IntentUtil.startActivityClass(getContext(), HistoryRecordActi.class);
                EventTracker.trackEvent(getContext(), "g_click_jx_khjd");
                break;
        }
    }
}
