package com.jalvirex.mobile.account_pa.js;

import com.jalvirex.mobile.account_pa.activity.BaseWebActivity;
import com.jalvirex.mobile.account_pa.views.KHWebView;

/** Base of the page bridges: the screen and the WebView the bridge is added to. */
public class BaseWebViewJsApi {

    protected BaseWebActivity mBaseWebActivity;
    protected KHWebView mKhWebView;

    public BaseWebViewJsApi(BaseWebActivity baseWebActivity, KHWebView webView) {
        mBaseWebActivity = baseWebActivity;
        mKhWebView = webView;
    }
}
