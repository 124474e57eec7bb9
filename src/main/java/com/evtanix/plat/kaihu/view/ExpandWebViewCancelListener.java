/*
 * When the file chooser dialog is cancelled, answers the pending web file request with null and
 * clears it. Only one callback is answered, and fileCallback is checked before filePathCallback.
 */
package com.evtanix.plat.kaihu.view;

import android.content.DialogInterface;

class ExpandWebViewCancelListener implements DialogInterface.OnCancelListener {
    final ExpandWebView webView;

    ExpandWebViewCancelListener(ExpandWebView expandWebView) {
        webView = expandWebView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (webView.fileCallback != null) {
            webView.fileCallback.onReceiveValue(null);
            // Clearing the field after answering keeps this listener from calling the same
            // callback a second time.
            webView.fileCallback = null;
        } else if (webView.filePathCallback != null) {
            webView.filePathCallback.onReceiveValue(null);
            webView.filePathCallback = null;
        }
    }
}
