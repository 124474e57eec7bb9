/*
 * Base for web-facing plugins that keeps the host activity and the WebView and runs JavaScript
 * back into that WebView. Activity results are forwarded to the onActivityResult2 hook, and
 * cleanup is forwarded to release. Subclasses report results through invokeCallback. That method
 * builds a guarded javascript: call, which runScript posts to a Handler so the WebView is touched
 * on the handler's thread.
 */
package cn.com.ralvilix.chinastockopenaccount.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import cn.com.ralvilix.chinastockopenaccount.RalvilixOpenAccountActivity;

import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;

public class WebPlugin extends Plugin {

    protected RalvilixOpenAccountActivity activity;
    protected Context context;
    protected WebView webView;

    public WebPlugin(RalvilixOpenAccountActivity activity, Context context, WebView webView) {
        super(context, webView);
        this.activity = activity;
        this.context = context;
        this.webView = webView;

    }

    public void release() {
    }

    public void onActivityResult2(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        onActivityResult2(requestCode, resultCode, intent);
    }

    @Override
    public void onClean() {
        release();
    }

    /**
     * The host activity launches the intent and is given this plugin along with the request code.
     */
    protected void startPluginActivity(Intent intent, int requestCode) {
        activity.startPluginActivity(intent, requestCode, this);
    }

    protected void startDynamicPlugin(DLIntent dlIntent, int requestCode) {
        DLPluginManager.getInstance(activity).startPluginActivityForResult(activity, dlIntent, requestCode);
        // Marks this plugin as the activity's current plugin after the launch is requested.
        activity.currentPlugin = this;
    }

    protected void runScript(final String script) {
        //主线程中执行js
        jsHandler.obtainMessage(0,script).sendToTarget();
    }

    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the plugin,
     * and scripts run on that thread.
     */
    private Handler jsHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            String script = (String) msg.obj;
            try {
                // evaluateJavascript exists from KitKat onward; older versions run the javascript:
                // URL through loadUrl, which is also the fallback when evaluation throws.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(script, null);
                } else {
                    webView.loadUrl(script);
                }
            } catch (Exception e) {
                webView.loadUrl(script);
            }
        }
    };

    /**
     * E.g. ("cb", "x") runs javascript:if(cb){cb('0','0','x');}. The call happens only when cb is
     * truthy, and argument is inserted between single quotes with its backslashes, quotes and line
     * breaks escaped, so that cb gets argument as it is.
     */
    protected void invokeCallback(String callbackKey, String argument) {
        runScript("javascript:if(" + callbackKey + "){" + callbackKey + "('0','0','" + escapeJs(argument) + "');}");
    }
}
