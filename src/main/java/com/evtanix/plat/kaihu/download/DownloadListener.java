/*
 * Adapts MultiThreadDownloader callbacks to a PluginUpgrader: errors and cancellation both go to
 * sendCompleted, progress goes to sendProgress, and the finished url goes to sendMessageText.
 */
package com.evtanix.plat.kaihu.download;

import app.download.task.MultiThreadDownloader;

class DownloadListener implements MultiThreadDownloader.DownloadListener {
    final PluginUpgrader task;

    DownloadListener(PluginUpgrader task) {
        this.task = task;
    }

    @Override
    public void onError(int errorNo, String message) {
        // The error number and message are dropped here.
        task.sendCompleted();
    }

    @Override
    public void onCancel() {
        task.sendCompleted();
    }

    @Override
    public void onProgress(int rate) {
        task.sendProgress(rate);
    }

    @Override
    public void onSuccess(String url) {
        task.sendMessageText(url);
    }
}
