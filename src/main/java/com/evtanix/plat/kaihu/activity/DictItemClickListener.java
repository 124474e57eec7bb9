/*
 * Item click handler for PickDataActivity's list: the tapped item is handed to onDictPicked.
 */
package com.evtanix.plat.kaihu.activity;

import android.view.View;
import android.widget.AdapterView;

import com.evtanix.plat.kaihu.model.Dict;

/**
 * Hands the tapped item to the picker.
 */
class DictItemClickListener implements AdapterView.OnItemClickListener {
    final PickDataActivity activity;

    DictItemClickListener(PickDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Items that are not Dict, including null, are ignored.
        if (item instanceof Dict) {
            activity.onDictPicked((Dict) item);
        }
    }
}
