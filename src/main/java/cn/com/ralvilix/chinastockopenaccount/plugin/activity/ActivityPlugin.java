/*
 * Gives the page's JavaScript one call that closes the hosting screen. It does this by casting the
 * plugin's context to an Activity and finishing it.
 */
package cn.com.ralvilix.chinastockopenaccount.plugin.activity;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.com.ralvilix.chinastockopenaccount.RalvilixOpenAccountActivity;
import cn.com.ralvilix.chinastockopenaccount.plugin.WebPlugin;

/**
 * 扩展插件
 */
public class ActivityPlugin extends WebPlugin {

    public ActivityPlugin(RalvilixOpenAccountActivity activity, Context context, WebView webView) {
        super(activity, context, webView);
    }

    /**
     * The cast assumes the context passed at construction is an Activity; any other context makes
     * this call throw ClassCastException.
     */
    @JavascriptInterface
    public void finish() {
        ((Activity)context).finish();
    }
}
