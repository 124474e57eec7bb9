/*
 * Exposes two methods to page JavaScript: one writes a reported script error to the debug log and
 * forwards it as a "jsError" statistics event, the other only writes the message to the debug log.
 */
package com.evtanix.plat.kaihu.jsbridge;

import android.webkit.JavascriptInterface;

import com.evtanix.plat.kaihu.statistics.StatisticsReporter;
import com.evtanix.plat.kaihu.util.Logger;

/**
 * js异常捕获
 */

public class CrashJs extends BaseJs {
    private static final String TAG = "CrashJs";

    @Override
    protected IWebTask onTask(String action) {
        return null;
    }

    @JavascriptInterface
    public void reportJSException(String msg) {
        Logger.debug(TAG, "reportJSException: " + msg);
        StatisticsReporter.reportEvent(mActi, "jsError", "", msg, null);
    }

    @JavascriptInterface
    public void printLog(String msg) {
        Logger.debug(TAG, "printLog: " + msg);
    }
}
