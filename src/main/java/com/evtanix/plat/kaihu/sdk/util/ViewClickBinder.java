package com.evtanix.plat.kaihu.sdk.util;

import android.view.View;

/**
 * Binds a click listener to a view (ExpandListView uses it for each item view).
 */
public class ViewClickBinder {

    public static void bindClick(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }
}
