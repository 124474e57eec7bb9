package com.evtanix.plat.kaihu.view;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tapped row closes the picker and reports its index to the dialog's listener, if one is set.
 */
class ListItemClickListener implements AdapterView.OnItemClickListener {
    final ListPickerDialog dialog;

    ListItemClickListener(ListPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        if (dialog.itemListener != null) {
            dialog.itemListener.onIndexSelected(position);
        }
    }
}
