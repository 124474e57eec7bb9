package com.jalvirex.mobile.account_pa.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/** The module's WebView: JavaScript on, and native code calls page functions through callJSDirectly. */
public class KHWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public KHWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    /** Runs the script in the page (on the UI thread, whichever thread calls). */
    public void callJSDirectly(final String script) {
        post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }
}
