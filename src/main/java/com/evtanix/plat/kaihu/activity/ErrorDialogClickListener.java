package com.evtanix.plat.kaihu.activity;

import android.view.View;

/**
 * The only button of QueryProgressActi's error dialog: it closes the screen.
 */
class ErrorDialogClickListener implements View.OnClickListener {
    final QueryProgressActi activity;

    ErrorDialogClickListener(QueryProgressActi activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
