/*
 * Runnable that checks whether the list is at least as tall as the dialog window and, if so, shows
 * the scroll tip and attaches a ScrollTipListener that is given this checker.
 */
package com.evtanix.plat.kaihu.view;

import android.view.View;
import android.widget.ListView;

import com.evtanix.plat.kaihu.R;

class ListHeightChecker implements Runnable {

    final ListPickerDialog dialog;
    final ListView listView;

    ListHeightChecker(ListPickerDialog dialog, ListView listView) {
        this.dialog = dialog;
        this.listView = listView;
    }

    @Override
    public void run() {
        // A window height left as MATCH_PARENT or WRAP_CONTENT is negative, so this test then
        // passes for any list height.
        if (listView.getHeight() >= dialog.getWindow().getAttributes().height) {
            dialog.findViewById(R.id.scroll_tip).setVisibility(View.VISIBLE);
            listView.setOnScrollListener(new ScrollTipListener(this));
        }
    }

}
