/*
 * Edit-mode tap handler for MsgCenterActivity's message list: it flips a message's checked flag,
 * redraws the list and updates the select-all label.
 */
package com.evtanix.plat.kaihu.activity;

import android.view.View;
import android.widget.AdapterView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.model.PushMessage;

/**
 * In edit mode a tap toggles the row's selection; the select-all label follows.
 */
class EditItemClickListener implements AdapterView.OnItemClickListener {
    final MsgCenterActivity activity;

    EditItemClickListener(MsgCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof PushMessage) {
            PushMessage message = (PushMessage) item;
            // The flag is stored on the message itself, so the adapter picks it up when rows are
            // redrawn.
            message.setChecked(!message.isChecked());
            activity.adapter.notifyDataSetChanged();
            // The label reads cancel while adapter.isAllSelected() is true and select all
            // otherwise, so it is re-read after every toggle.
            activity.selectAllText.setText(activity.getString(
                    activity.adapter.isAllSelected() ? R.string.cancel : R.string.select_all));
        }
    }
}
