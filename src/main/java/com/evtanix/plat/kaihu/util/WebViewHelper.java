/*
 * Applies per-Qs H5 settings taken from QsManager. injectJs runs a stored script when the loaded
 * url contains the configured script url, and applyStatusBarColor colors the status bar from the
 * same config.
 */
package com.evtanix.plat.kaihu.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.evtanix.plat.kaihu.manager.KaihuManager;
import com.evtanix.plat.kaihu.manager.QsManager;
import com.evtanix.plat.kaihu.model.Qs;

public class WebViewHelper {

    public static void injectJs(WebView webView, String url) {
        Logger2.log("KHWebView", "url = " + url);
        Context context = webView.getContext();
        Qs qs = QsManager.getQs(context);
        Qs.H5Config h5Cfg = qs.getH5Config();
        if (h5Cfg != null) {
            String script = "javascript:";
            String jsUrl = h5Cfg.getJsUrl();
            // This is a substring match, so any url containing jsUrl triggers injection; an empty
            // jsUrl or url skips it.
            if (!TextUtils.isEmpty(jsUrl) && !TextUtils.isEmpty(url) && url.contains(jsUrl)) {
                String qsId = QsManager.getQsId(context);
                String param = KaihuManager.getInstance().getParamMap().get(qsId);
                if (!TextUtils.isEmpty(param)) {
                    // evaluateJavascript exists from API 19 on; older versions run the script as a
                    // javascript: url instead.
                    if (Build.VERSION.SDK_INT < 19)
                        webView.loadUrl(script + param);
                    else
                        webView.evaluateJavascript(param, null);
                }
            }
        }
    }

    public static void applyStatusBarColor(Activity activity) {
        Qs qs = QsManager.getQs(activity);
        Qs.H5Config cfg = qs.getH5Config();
        // A missing config or a status color of Color.TRANSPARENT (0) falls back to
        // setStatusBarTint(window, false).
        if (cfg != null && cfg.getStatusColor() != Color.TRANSPARENT) {
            DisplayUtils.setStatusBarColor(activity.getWindow(), cfg.getStatusColor());
        } else {
            DisplayUtils.setStatusBarTint(activity.getWindow(), false);
        }
    }
}
