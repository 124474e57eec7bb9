/*
 * Closes the sort popup when its root layout is tapped, and does nothing if the popup has not been
 * built.
 */
package com.evtanix.plat.kaihu.fragment;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final QsListFragment fragment;

    DismissClickListener(QsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.sortPopup != null) {
            fragment.sortPopup.dismiss();
        }
    }
}
