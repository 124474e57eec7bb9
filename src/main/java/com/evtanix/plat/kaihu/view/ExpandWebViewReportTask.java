/*
 * Runnable that passes its message to the BuryPointLogger singleton's show call, with a fixed
 * first argument of 1, so the report can be queued as a task.
 */
package com.evtanix.plat.kaihu.view;

import com.evtanix.plat.kaihu.manager.BuryPointLogger;

class ExpandWebViewReportTask implements Runnable {
    final ExpandWebView.PageWebViewClient owner;
    final String message;

    ExpandWebViewReportTask(ExpandWebView.PageWebViewClient myWebViewClient, String message) {
        owner = myWebViewClient;
        this.message = message;
    }

    @Override
    public void run() {
        BuryPointLogger.getInstance().show(1, message);
    }
}
