/*
 * Clicking the header of IntegrityMultiSelectorActi's list clears every checked item through its
 * adapter.
 */
package com.evtanix.plat.kaihu.activity;

import android.view.View;

/**
 * The "none" header clears every checked item.
 */
class HeaderClickListener implements View.OnClickListener {
    final IntegrityMultiSelectorActi activity;

    HeaderClickListener(IntegrityMultiSelectorActi activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.adapter.clearChecked();
    }
}
