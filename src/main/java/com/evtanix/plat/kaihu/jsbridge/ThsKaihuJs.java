/*
 * Bridge whose every request enters through reqApp, goes to runTask and is built by
 * WebKhTask.parseH5Kh, whatever its content.
 */
package com.evtanix.plat.kaihu.jsbridge;

import android.webkit.JavascriptInterface;

import com.evtanix.plat.kaihu.jsbridge.H5KhTask.WebKhTask;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

public class ThsKaihuJs extends BaseJs {
    @Override
    protected IWebTask onTask(String jsonStr) {
        return WebKhTask.parseH5Kh(jsonStr, mActi, this);
    }

    @JavascriptInterface
    public void reqApp(String jsonStr) {
        KaiHuLogger.debug(TAG, "reqApp "+jsonStr);
        runTask(jsonStr);
    }
}
