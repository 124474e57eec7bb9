/*
 * Marks a tapped message read in the list and opens its detail page.
 */
package com.evtanix.plat.kaihu.activity;

import android.view.View;
import android.widget.AdapterView;

import com.evtanix.plat.kaihu.model.PushMessage;

/**
 * Outside edit mode a tap marks the message read and opens its detail page.
 */
class MsgItemClickListener implements AdapterView.OnItemClickListener {
    final MsgCenterActivity activity;

    MsgItemClickListener(MsgCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Header or footer rows return other objects, and those taps are ignored.
        if (item instanceof PushMessage) {
            PushMessage message = (PushMessage) item;
            message.setRead(true);
            // Redraws now so that the row's unread marker is hidden before the detail page opens.
            activity.adapter.notifyDataSetChanged();
            activity.goTo(MsgDetailActivity.createIntent(activity.that, message));
        }
    }
}
