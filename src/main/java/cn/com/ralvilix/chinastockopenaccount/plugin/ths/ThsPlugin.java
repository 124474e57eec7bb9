package cn.com.ralvilix.chinastockopenaccount.plugin.ths;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import cn.com.ralvilix.chinastockopenaccount.RalvilixOpenAccountActivity;
import cn.com.ralvilix.chinastockopenaccount.ReqApp;
import cn.com.ralvilix.chinastockopenaccount.plugin.WebPlugin;

/**
 * 宿主桥插件: hands the page's JSON to the host's THSBridge and returns the host's answer through
 * uexThscbCall. Without a bridge (or with JSON that does not parse) the page gets "".
 */
public class ThsPlugin extends WebPlugin {

    public ThsPlugin(RalvilixOpenAccountActivity activity, Context context, WebView webView) {
        super(activity, context, webView);
    }

    @JavascriptInterface
    public void call(String json) {
        if (RalvilixOpenAccountActivity.thsBridge == null) {
            invokeCallback("uexThscbCall", "");
            return;
        }
        try {
            RalvilixOpenAccountActivity.thsBridge.call(new JSONObject(json), new ReqApp() {
                @Override
                public void onResponse(JSONObject result) {
                    invokeCallback("uexThscbCall", result == null ? "" : result.toString());
                }
            });
        } catch (JSONException e) {
            invokeCallback("uexThscbCall", "");
        }
    }
}
