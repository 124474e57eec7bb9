package com.evtanix.android.feedback;

import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;

/**
 * The OK button of a page's alert: answers the page's alert call.
 */
final class JsAlertListener implements DialogInterface.OnClickListener {
    private final WebChromeClient client;
    private final JsResult result;

    JsAlertListener(WebChromeClient client, JsResult result) {
        this.client = client;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
