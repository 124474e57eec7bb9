/*
 * Exposes actions to page JavaScript: each bridge method logs its call and passes the action name
 * and raw data to getTaskRspJson, which builds a task, asks the app to run it and returns that
 * task's JSON reply. When a page finishes loading, it may also ask the page to report its step
 * code.
 */
package com.evtanix.plat.kaihu.jsbridge;

import android.webkit.JavascriptInterface;

import com.evtanix.plat.kaihu.jsbridge.GJKhTask.GJBaseTask;
import com.evtanix.plat.kaihu.util.Logger2;
import com.evtanix.plat.kaihu.manager.QsChecker;
import com.evtanix.plat.kaihu.view.WebContainer;

public class GJKaihuJs extends BaseJs {

    private String mLastUrl;

    @Override
    protected IWebTask onTask(String action) {
        return null;
    }

    @JavascriptInterface
    public String loadUrlWithAppNav(String data) {
        Logger2.log(TAG, "loadUrlWithAppNav " + data);
        return getTaskRspJson("loadUrlWithAppNav", data);
    }

    @Override
    public void onPageFinished(WebContainer webView, String url) {
        super.onPageFinished(webView, url);
        // This step runs only when the isQs331 check passes for the activity and a web view is
        // attached.
        if (QsChecker.isQs331(mActi) && mWebView != null) {
            // One trailing '#' is stripped, so "…/step#" and "…/step" count as the same page.
            if (url.endsWith("#"))
                url = url.substring(0, url.length() - 1);

            // getStepCode is sent once for each distinct URL, so a repeated finish for the same
            // page sends nothing.
            if (!url.equals(mLastUrl)) {
                mLastUrl = url;
                rspWeb("getStepCode", "", -1);
            }
        }
    }

    @JavascriptInterface
    public String recordPreengagedId(String data) {
        Logger2.log(TAG, "recordPreengagedId " + data);
        return getTaskRspJson("recordPreengagedId", data);
    }

    @JavascriptInterface
    public String exitKaihu(String data) {
        Logger2.log(TAG, "exitKaihu " + data);
        return getTaskRspJson("exitKaihu", data);
    }

    @JavascriptInterface
    public void chooseImg(String data) {
        Logger2.log(TAG, "chooseImg " + data);
        // chooseImg returns nothing to the page, so the reply string is dropped here.
        getTaskRspJson("chooseImg", data);
    }

    @JavascriptInterface
    public String getIpAddress(String data) {
        Logger2.log(TAG, "getIpAddress " + data);
        return getTaskRspJson("getIpAddress", data);
    }

    @JavascriptInterface
    public String getMacAddress(String data) {
        Logger2.log(TAG, "getMacAddress " + data);
        return getTaskRspJson("getMacAddress", data);
    }

    protected String getTaskRspJson(String action, String data) {
        // The result stays empty when the factory gives no task for the action.
        String result = "";
        GJBaseTask task = GJBaseTask.createGJKhTask(action, data, mActi, this);
        if (task != null) {
            //单独处理
            if ("chooseImg".equals(action))
                taskMap.put(task.getId(), task);

            task.reqApp();
            result = task.getRspJson();
        }
        return result;
    }
}
