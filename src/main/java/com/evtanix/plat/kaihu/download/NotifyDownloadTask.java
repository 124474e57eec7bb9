/*
 * Downloads a file in the background, shows its progress in a status bar notification, then
 * installs it. A static startDownload queues the task on TaskRunner, and run builds notification
 * 100 and starts a DownloadTask2. Its NotifyListener calls postProgress, postSuccess or fail,
 * which post codes 1, 0 and 2 to a main-looper NotifyHandler. That handler updates the
 * notification, informs the optional listener and, on success, installs the file.
 */
package com.evtanix.plat.kaihu.download;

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
import android.widget.RemoteViews;

import app.download.task.DownloadTask2;
import com.evtanix.plat.kaihu.base.PluginUtils;
import com.evtanix.plat.kaihu.util.ChannelStore;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.Logger2;
import com.evtanix.plat.kaihu.util.TaskRunner;
import com.evtanix.plat.kaihu.R;

import java.io.File;

/**
 * 通知栏下载任务
 */
@SuppressLint({"HandlerLeak", "Instantiatable"})
public class NotifyDownloadTask implements Runnable {
    // This holds the plugin context resolved from the caller's one and is used for resources,
    // notifications and the download path.
    Context context;
    private String url;
    DownloadTask2.DownloadCallback listener;
    // When true, NotifyHandler calls keepOldChannel on the downloaded file before installing it.
    boolean preserveChannel;
    // These three are set only in run and are read by NotifyHandler; they stay null when the url
    // is empty.
    NotificationManager notificationManager = null;
    Notification notification = null;
    PendingIntent pendingIntent = null;
    static final String LOG_TAG = "c";

    /**
     * @param url     下载的url
     */
    private NotifyDownloadTask(Context context, String url, boolean preserveChannel, DownloadTask2.DownloadCallback listener) {
        this.context = PluginUtils.getPluginContext(context);
        this.url = url;
        this.preserveChannel = preserveChannel;
        this.listener = listener;
    }

    // The handler is bound to the main looper, so notification updates run there whatever thread
    // posts the message.
    private Handler handler = new NotifyHandler(this, Looper.getMainLooper());

    @Override
    public void run() {
        // An empty or null url exits before any notification is shown.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // 创建Notification对象
        notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.contentView = new RemoteViews(context.getPackageName(),
                R.layout.layout_download);

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(context, NotifyDownloadTask.class);
        // Request code R.string.app_name with FLAG_UPDATE_CURRENT lets repeated runs reuse one
        // matching PendingIntent and refresh its extras.
        pendingIntent = PendingIntent.getActivity(context, R.string.app_name, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notification.icon = R.drawable.logo_ths;// 设置图标
        notification.tickerText = "开始下载";// 设置状态栏上的文字显示
        notification.contentIntent = pendingIntent;// 设置点击后的PendingIntent

        // The max is 100, so the rates from postProgress are read as percentages.
        notification.contentView.setProgressBar(R.id.pb, 100, 0, false);
        notification.contentView.setTextViewText(R.id.tv_progress, "0%");

        // Cancelling id 100 first clears any notification left by an earlier download before the
        // new one is shown.
        notificationManager.cancel(100);
        notificationManager.notify(100, notification);// 将上面的东西显示到通知中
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
        // The file is saved to the path that FileUtils derives from the url.
        DownloadTask2 dt = new DownloadTask2(context, url, null,
                FileUtils.getDownloadFile(context, url).getPath());
        dt.setForceDownload(true);
        dt.setCallback(new NotifyListener(NotifyDownloadTask.this));
        dt.start();
    }

    // These overloads default to no channel preservation and no listener.
    public static void startDownload(Context context, String url) {
        TaskRunner.execute(new NotifyDownloadTask(context, url, false, null));
    }

    /**
     * 升级的时候，保留老渠道号
     */
    public static void startDownload(Context context, String url, boolean preserveChannel) {
        TaskRunner.execute(new NotifyDownloadTask(context, url, preserveChannel, null));
    }

    public static void startDownload(Context context, String url, boolean preserveChannel, DownloadTask2.DownloadCallback listener) {
        TaskRunner.execute(new NotifyDownloadTask(context, url, preserveChannel, listener));
    }

    /**
     * 下载完成
     */
    void postSuccess(String url) {
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.obj = url;
        handler.sendMessage(msg);
    }

    /**
     * 下载进度变化
     */
    void postProgress(int rate) {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = rate;
        handler.sendMessage(msg);
    }



    void keepOldChannel(File apkFile) {
        try {
            // The value is trimmed and then written into the APK under the same name it was read
            // with.
            String oldChannel = ChannelStore.readChannel(context, "gupiaokaihu", "test_d4a8dfdaca4553f81766b2a131ca160b").trim();
            Logger2.log(LOG_TAG, "oldChannel " + oldChannel);
            ChannelStore.writeChannel(apkFile, oldChannel, "gupiaokaihu");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
