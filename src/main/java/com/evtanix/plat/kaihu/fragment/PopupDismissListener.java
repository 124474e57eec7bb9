/*
 * Sets the left title button back to plain sort text each time the sort popup is dismissed.
 */
package com.evtanix.plat.kaihu.fragment;

import android.widget.PopupWindow;

import com.evtanix.plat.kaihu.R;

class PopupDismissListener implements PopupWindow.OnDismissListener {

    final QsListFragment fragment;

    PopupDismissListener(QsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss() {
        fragment.setLeftText(R.string.sort_text);
    }
}
