/*
 * Downloads a file from a URL on a worker thread while showing its progress in a status-bar
 * notification, then hands the finished file to the APK installer. The static start methods build
 * an instance and queue it on TaskExecutor. run() creates the notification and starts a
 * DownloadTask whose callbacks post messages to a main-looper Handler. Only the Handler updates
 * the notification and calls the optional external listener, so those calls arrive on the main
 * thread. run() fills the notification fields before the download starts, and the Handler depends
 * on that order.
 */
package com.evtanix.plat.kaihu.sdk.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.sdk.http.task.DownloadTask;
import com.evtanix.plat.kaihu.sdk.util.ApkInstaller;
import com.evtanix.plat.kaihu.sdk.util.FileUtils;
import com.evtanix.plat.kaihu.sdk.util.TaskExecutor;

import java.io.File;

/**
 * 通知栏下载
 */

@SuppressLint({"HandlerLeak", "Instantiatable"})
public class NotificationDownloader implements Runnable {
    private static final String TAG = NotificationDownloader.class.getSimpleName();
    private String downloadUrl;
    private NotificationManager notificationManager = null;
    private Notification notification = null;
    private PendingIntent pendingIntent = null;
    private Context context;
    private DownloadTask.DownloadListener listener;

    // Handles three message codes posted by the download callbacks: 0 carries the finished file
    // path, 1 carries a boxed Integer percent, and 2 carries nothing and stands for failure or
    // cancellation. Because it runs on the main looper, notification updates and listener calls
    // happen off the download thread.
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // On success the progress bar is hidden and tapping the notification fires
                    // pendingIntent. The same path string goes first to the listener and then to
                    // ApkInstaller.
                    notification.contentView.setViewVisibility(R.id.download_progress_layout, View.GONE);
                    notification.defaults = Notification.DEFAULT_SOUND;
                    notification.contentIntent = pendingIntent;
                    notification.contentView.setTextViewText(R.id.download_hint, "下载完成。");
                    notificationManager.notify(100, notification);
                    notificationManager.cancel(100);
                    if (listener != null) {
                        listener.onComplete(String.valueOf(msg.obj));
                    }
                    String path = msg.obj.toString();
                    File apkFile = new File(path);
                    ApkInstaller.install(context, apkFile);
                    break;
                case 1:
                    int stepProgress = (Integer) msg.obj;
                    // The bar's maximum is fixed at 100, so the value is read as a percent; for
                    // example, 37 fills the bar to 37 of 100 and the hint shows "37%".
                    notification.contentView.setProgressBar(R.id.download_progressbar, 100, stepProgress, false);
                    notification.contentView.setTextViewText(R.id.download_hint, stepProgress + "%");
                    notificationManager.notify(100, notification);
                    if(listener!=null){
                        listener.onProgress(stepProgress);
                    }
                    break;
                case 2:
                    notificationManager.cancel(100);
                    if (listener != null) {
                        // Both download errors and cancellations arrive as code 2, so an external
                        // listener only ever sees onError with code -1 and an empty message, never
                        // onCancel or the task's own error code.
                        listener.onError(-1, "");
                    }
                    break;
            }
        }
    };

    // Private so that instances are made through start or startWithListener, which also queue them
    // on the pool; listener may be null.
    private NotificationDownloader(Context context, String url, DownloadTask.DownloadListener listener) {
        this.context = context;
        this.downloadUrl = url;
        this.listener = listener;
    }

    private void sendCancelMessage() {
        Message message = handler.obtainMessage();
        message.what = 2;
        handler.sendMessage(message);
    }

    private void sendProgressMessage(int percent) {
        Message message = handler.obtainMessage();
        message.what = 1;
        message.obj = percent;
        handler.sendMessage(message);
    }

    private void sendSuccessMessage(String path) {
        Message message = handler.obtainMessage();
        message.what = 0;
        message.obj = path;
        handler.sendMessage(message);
    }

    private void startDownload() {
        File downloadFile = FileUtils.getDownloadFile(context, downloadUrl);
        DownloadTask task = new DownloadTask(context, downloadUrl, null, downloadFile.getPath());
        task.setDeleteExist(true);
        // Turns each task callback into a Handler message instead of touching the notification
        // here, so all notification work runs on the main looper whichever thread the task calls
        // back on.
        task.setListener(new DownloadTask.DownloadListener() {
            @Override
            public void onError(int code, String msg) {
                Log.d(TAG, "onFailed " + code + " " + msg);
                sendCancelMessage();
            }

            @Override
            public void onComplete(String filePath) {
                Log.d(TAG, "onSuccess " + filePath);
                sendSuccessMessage(filePath);
            }

            @Override
            public void onCancel() {
                sendCancelMessage();
            }

            @Override
            public void onProgress(int progress) {
                Log.d(TAG, "onProgress " + progress);
                sendProgressMessage(progress);
            }
        });
        task.start();
    }

    public static void start(Context context, String url) {
        NotificationDownloader notificationDownloader = new NotificationDownloader(context, url, null);
        TaskExecutor.execute4(notificationDownloader);
    }

    public static void startWithListener(Context context, String url, DownloadTask.DownloadListener listener) {
        NotificationDownloader notificationDownloader = new NotificationDownloader(context, url, listener);
        TaskExecutor.execute4(notificationDownloader);
    }

    @Override
    public void run() {
        // A null or empty URL ends the task quietly: no notification is shown and no listener
        // callback is made.
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();

        RemoteViews contentview = new RemoteViews(context.getPackageName(), R.layout.download_notification_progress);
        notification.contentView = contentview;

        Intent nullIntent = new Intent();
        nullIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        nullIntent.setClass(context, NotificationDownloader.class);
        pendingIntent = PendingIntent.getActivity(context, 2131558786, nullIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.icon = R.drawable.ic_run;
        notification.tickerText = "开始下载";
        notification.contentIntent = pendingIntent;
        notification.contentView.setProgressBar(R.id.download_progressbar, 100, 0, false);
        notification.contentView.setTextViewText(R.id.download_hint, "0%");

        // Every instance uses notification id 100, so cancelling first clears an earlier
        // download's notification before this one is posted. The Handler later updates and cancels
        // the same id.
        notificationManager.cancel(100);
        notificationManager.notify(100, notification);
        startDownload();
    }
}
