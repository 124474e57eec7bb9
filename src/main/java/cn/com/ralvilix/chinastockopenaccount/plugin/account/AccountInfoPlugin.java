/*
 * Exposes a getInfo method to page JavaScript that returns the service base address through a
 * fixed callback. The testMode flag chosen at construction picks the test address or the
 * production one.
 */
package cn.com.ralvilix.chinastockopenaccount.plugin.account;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.com.ralvilix.chinastockopenaccount.RalvilixOpenAccountActivity;
import cn.com.ralvilix.chinastockopenaccount.plugin.WebPlugin;

public class AccountInfoPlugin extends WebPlugin {

    private boolean testMode = false;

    public AccountInfoPlugin(RalvilixOpenAccountActivity activity, Context context, WebView webView, boolean testMode) {
        super(activity, context, webView);
        this.testMode = testMode;
    }

    @JavascriptInterface
    public void getInfo() {
        String callback = "uexAddInfocbGetInfo";
        // The flag is fixed at construction, so every call from one instance returns the same
        // address.
        String url = testMode ? "http://203.0.113.146:80/wskh" : "https://im.openaccount.example/wskh";
        invokeCallback(callback, url);
    }
}
