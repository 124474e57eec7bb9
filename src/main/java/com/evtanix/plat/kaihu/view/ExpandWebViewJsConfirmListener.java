/*
 * Click handler for the web view's JavaScript dialog button: it confirms the pending JsResult,
 * which lets the page's waiting alert or confirm call return.
 */
package com.evtanix.plat.kaihu.view;

import android.view.View;
import android.webkit.JsResult;

class ExpandWebViewJsConfirmListener implements View.OnClickListener {
    final ExpandWebView.MyWebChromeClient chromeClient;
    final JsResult result;

    ExpandWebViewJsConfirmListener(ExpandWebView.MyWebChromeClient myWebChromeClient,
                                   JsResult result) {
        chromeClient = myWebChromeClient;
        this.result = result;
    }

    @Override
    public void onClick(View v) {
        result.confirm();
    }
}
