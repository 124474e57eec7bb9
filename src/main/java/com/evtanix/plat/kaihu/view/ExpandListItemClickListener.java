/*
 * Click listener bound to one row of an ExpandListView. It forwards the click to the list's item
 * listener, passing the row view, position and adapter id, but only when a listener is set, the
 * list is enabled and the adapter enables that position.
 */
package com.evtanix.plat.kaihu.view;

import android.view.View;

class ExpandListItemClickListener implements View.OnClickListener {
    final ExpandListView listView;
    final int position;
    final View itemView;

    ExpandListItemClickListener(ExpandListView expandListView, int pos, View view) {
        listView = expandListView;
        position = pos;
        this.itemView = view;
    }

    @Override
    public void onClick(View v) {
        if (listView.itemClickListener != null && listView.isEnabled() && listView.adapter.isEnabled(position)) {
            listView.itemClickListener.onItemClick(listView, itemView, position, listView.adapter.getItemId(position));
        }
    }
}
