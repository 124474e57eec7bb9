/*
 * Reports WebView load errors from the browser screen, but only when error reporting is enabled
 * for activity.that.
 */
package com.evtanix.plat.kaihu.activity;

import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.util.AppUtils;
import com.evtanix.plat.kaihu.view.WebContainer;

// WebView 错误上报
class BrowserWebErrorListener implements WebContainer.OnReceivedErrorListener {

    final BrowserActivity activity;

    BrowserWebErrorListener(BrowserActivity base) {
        activity = base;
    }

    @Override
    public void onReceivedError(WebContainer view, int errorCode, String description, String failingUrl) {
        if (AppUtils.isErrorReportEnabled(activity.that)) {
            // The error code, description and failing URL are joined into one detail string. It is
            // reported under category "H5Error" with source "BrowserActivity", and the last
            // argument is null.
            String extension = "BrowserActivity: errorCode: %s  description: %s  failingUrl: %s";
            extension = String.format(extension, errorCode, description, failingUrl);
            StatsReporter.reportError(activity.that, "H5Error", "BrowserActivity", extension, null);
        }
    }
}
