/*
 * Exposes a JavaScript-callable method to a WebView page that launches the video chat screen as a
 * dynamically loaded plugin activity, and reports back through the page callback
 * uexAnyChatcbStartActivity. startActivity either rejects missing arguments at once with a toast
 * and "false", or packs all six strings into an intent and starts it with request code 1. When
 * that activity returns, onActivityResult2 turns its result code into "true" or "false" for the
 * page.
 */
package cn.com.ralvilix.chinastockopenaccount.plugin.anychat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import cn.com.ralvilix.chinastockopenaccount.RalvilixOpenAccountActivity;
import cn.com.ralvilix.chinastockopenaccount.plugin.WebPlugin;

import com.ryg.dynamicload.internal.DLIntent;

public class AnyChatPlugin extends WebPlugin {


    public AnyChatPlugin(RalvilixOpenAccountActivity bActivity, Context context, WebView webView) {
        super(bActivity, context, webView);
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        super.onActivityResult2(requestCode, resultCode, data);

        // The request code is not checked, so any returning activity result reaches the page;
        // result codes other than OK and CANCELED send no callback at all.
        switch (resultCode) {

            case Activity.RESULT_OK:
                invokeCallback("uexAnyChatcbStartActivity", "true");
                break;

            case Activity.RESULT_CANCELED:
                invokeCallback("uexAnyChatcbStartActivity", "false");
                break;

            default:
                break;
        }
    }

    @JavascriptInterface
    public void startActivity(String userName, String ip, String port, String branch, String queue, String clientUrl) {
        // A single null argument aborts the launch, while empty strings pass through unchecked.
        if (userName == null || ip == null || port == null || branch == null || queue == null || clientUrl == null) {
            Toast.makeText(context, "服务器配置失败，请稍后再试", Toast.LENGTH_LONG).show();
            invokeCallback("uexAnyChatcbStartActivity", "false");
            return;
        }
        DLIntent intent = new DLIntent(context.getPackageName(), RalvilixAnyChatActivity.class);
        intent.putExtra("userName", userName);
        intent.putExtra("ip", ip);
        // The port goes in as a String extra, so the receiving activity has to read it with a
        // string getter, not an int one.
        intent.putExtra("port", port);
        intent.putExtra("branch", branch);
        intent.putExtra("queue", queue);
        intent.putExtra("clientUrl", clientUrl);
        startDynamicPlugin(intent, 1);
    }
}
