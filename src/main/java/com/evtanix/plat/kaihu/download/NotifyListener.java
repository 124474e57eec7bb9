/*
 * Receives DownloadTask2 callbacks for a NotifyDownloadTask, logs them and passes each to the
 * task, which posts it to the main-looper handler.
 */
package com.evtanix.plat.kaihu.download;

import android.util.Log;

import app.download.task.DownloadTask2;

//通知栏下载
class NotifyListener implements DownloadTask2.DownloadCallback {
    final NotifyDownloadTask task;

    NotifyListener(NotifyDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onError(int errorNo, final String message) {
        Log.d(NotifyDownloadTask.LOG_TAG, "onFailed " + errorNo + " " + message);
        task.fail();
    }

    @Override
    public void onCancel() {
        // A cancellation is reported as a failure, so the notification is removed and the listener
        // gets error -1.
        task.fail();
    }

    @Override
    public void onProgress(int rate) {
        Log.d(NotifyDownloadTask.LOG_TAG, "onProgress " + rate);
        task.postProgress(rate);
    }

    @Override
    public void onSuccess(String url) {
        Log.d(NotifyDownloadTask.LOG_TAG, "onSuccess " + url);
        task.postSuccess(url);
    }
}
