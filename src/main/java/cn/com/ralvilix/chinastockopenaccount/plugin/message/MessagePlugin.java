/*
 * Answers the page's getMessage call with a string built from DataProvider output. The result for
 * the URI-encoded callback name gets a channel tag and a fixed suffix appended. The tag is chosen
 * once from the host app's package name. The result goes back through uexExtracbGetMessage
 * together with the caller's ids. invokeMessageCallback builds a javascript: URL that quotes every
 * argument as a JSON string literal.
 */
package cn.com.ralvilix.chinastockopenaccount.plugin.message;

import android.content.Context;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import cn.com.ralvilix.chinastockopenaccount.RalvilixOpenAccountActivity;
import cn.com.ralvilix.chinastockopenaccount.DataProvider;
import cn.com.ralvilix.chinastockopenaccount.plugin.WebPlugin;

/**
 * 扩展插件
 */
public class MessagePlugin extends WebPlugin {

    private DataProvider dataProvider = new DataProvider();
    private String channelTag;

    public MessagePlugin(RalvilixOpenAccountActivity activity, Context context, WebView webView) {
        super(activity, context, webView);
        initChannelTag();
    }

    // 根据宿主应用包名确定渠道标识
    private void initChannelTag() {
        // Runs once from the constructor. Any package name not listed gets the fallback tag
        // "ERRR".
        String packageName = context.getPackageName();
        if (packageName.equals("com.evtanix.plat.kaihu")) {
            channelTag = "DYEa";
        } else if (packageName.equals("com.evtanix.plat.android")) {

            channelTag = "LYEa";
        } else if (packageName.equals("com.evtanix.plat.android.supremacy")) {

            channelTag = "DB8O";
        } else if (packageName.equals("cn.com.ralvilix.chinastockopenaccountsdk")) {

            channelTag = "LQEa";
        } else {
            channelTag = "ERRR";
        }
    }

    protected void invokeMessageCallback(String method, String callbackId, String defaultRsp, String dataType, String content) {
        // The arguments are passed in the order callbackId, defaultRsp, dataType, content.
        // getMessage fills them from dataCaller, requestFrom, na and the composed value.
        final String jsonStr = "javascript:if(" + method + "){" + method + "(" + jsString(callbackId) + "," + jsString(defaultRsp) + "," + jsString(dataType) + "," + jsString(content) + ");}";
        runScript(jsonStr);
    }

    private static String jsString(String value) {
        // String.valueOf turns null into "null" before quoting, so a null argument arrives as the
        // string "null". Quoting escapes quotes and backslashes, so a value stays inside its
        // string literal.
        return JSONObject.quote(String.valueOf(value));
    }

    @JavascriptInterface
    public void getMessage(final String callbackName, String na, final String dataCaller, final String requestFrom) {

        String defaultMes = dataProvider.getMessage(context, new String[]{Uri.encode(callbackName, "UTF-8")});
        // For example, a provider result "abc" is sent as "abc:" + tag + ":THS_V4". A null result
        // becomes "null:" + tag + ":THS_V4" through string concatenation.
        String tempVal = defaultMes + ":" + channelTag + ":THS_V4";
        invokeMessageCallback("uexExtracbGetMessage", dataCaller, requestFrom, na, tempVal);
    }
}
