/*
 * Downloads a file behind a modal progress dialog and installs it when done. startDownload builds
 * and shows the dialog in the constructor on the caller's thread, then queues the task on
 * TaskRunner. run starts a DownloadTask2 whose ProgressListener calls postProgress, postSuccess or
 * fail, which post codes 1, 0 and 2 to a main-looper ProgressHandler. The dialog's cancel button
 * calls release, which detaches and cancels the downloader.
 */
package com.evtanix.plat.kaihu.download;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.download.task.DownloadTask2;
import com.evtanix.plat.kaihu.base.PluginUtils;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.TaskRunner;

/**
 * 进度条下载任务
 */
@SuppressLint({"HandlerLeak", "Instantiatable"})
public class ProgressDownloadTask implements Runnable {
    Context context;
    private String url;
    private DownloadTask2 downloader;
    // The dialog is built from the caller's context, not from the plugin context stored in
    // context.
    final ProgressDialog progressDialog;
    static final String LOG_TAG = "g";

    /**
     * @param url     下载的url
     */
    private ProgressDownloadTask(Context context, String url) {
        this.context = PluginUtils.getPluginContext(context);
        this.url = url;
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载");
        progressDialog.setMax(100);
        // Neither the back key nor an outside touch closes it, so it closes only through the
        // cancel button, a success or a failure.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton("取消", new CancelClickListener(this));
        progressDialog.show();
    }

    private Handler handler = new ProgressHandler(this, Looper.getMainLooper());

    @Override
    public void run() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        startDownload();
    }

    /**
     * 下载失败
     */
    final void fail() {
        Message msg = handler.obtainMessage();
        msg.what = 2;// 下载异常
        handler.sendMessage(msg);
    }

    private void startDownload() {
        downloader = new DownloadTask2(context, url, null,
                FileUtils.getDownloadFile(context, url).getPath());
        downloader.setForceDownload(true);
        downloader.setCallback(new ProgressListener(this));
        downloader.start();
    }

    public void release() {
        if (handler != null) {
            // Dropping queued messages stops a late progress update or result from touching a
            // dismissed dialog.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (downloader != null) {
            // Clearing the callback first leaves anything the downloader reports afterwards with
            // no callback to reach this task.
            downloader.setCallback(null);
            downloader.cancel();
            downloader = null;
        }
        context = null;
    }

    public static void startDownload(Context context, String url) {
        TaskRunner.execute(new ProgressDownloadTask(context, url));
    }

    /**
     * 下载完成
     */
    final void postSuccess(String url) {
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.obj = url;
        handler.sendMessage(msg);
    }

    /**
     * 下载进度变化
     */
    final void postProgress(int rate) {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = rate;
        handler.sendMessage(msg);
    }
}
