/*
 * Opens a fixed url through AppUtils.openUrl on every click, without debouncing, using the context
 * given at construction.
 */
package com.evtanix.plat.kaihu.util;

import android.content.Context;
import android.view.View;

final class UrlClickListener implements  View.OnClickListener {

    final Context context;
    final String url;

    UrlClickListener(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        AppUtils.openUrl(context, url);
    }
}
