/*
 * Long-click listener that always returns true. This marks every long press as handled, so the
 * view's default long-press handling does not run.
 */
package com.evtanix.plat.kaihu.view;

import android.view.View;

class ObserveWebViewLongClickListener implements View.OnLongClickListener {
    final ExpandWebView.ObserveWebView webView;

    ObserveWebViewLongClickListener(ExpandWebView.ObserveWebView observeWebView) {
        webView = observeWebView;
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
