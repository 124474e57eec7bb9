/*
 * Downloads an upgrade apk on a pool thread while showing its progress in notification 100, then
 * installs it. Each static start method queues an instance on ThreadPoolUtils. run() builds the
 * notification and starts a FileDownloader. The downloader's callbacks are turned into Handler
 * messages, so notification updates, listener calls, channel rewriting and the install all happen
 * on the main looper. The notification fields are set only in run(), before the download begins,
 * and the handler depends on that order.
 */
package com.evtanix.plat.kaihu.upgrade;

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
import android.widget.RemoteViews;

import app.net.task.FileDownloader;
import app.net.task.FileDownloader.DownloadListener;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.base.AppContextUtil;
import com.evtanix.plat.kaihu.util.FileIntentHelper;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.util.PrefUtils;
import com.evtanix.plat.kaihu.util.ThreadPoolUtils;

import java.io.File;

@SuppressLint({"HandlerLeak", "Instantiatable"})
public class AppUpgradeDownloader implements Runnable {
    private static final String TAG = AppUpgradeDownloader.class.getSimpleName();
    // Holds the context returned by AppContextUtil in the constructor.
    private Context context;
    private String downloadUrl;
    private DownloadListener listener;
    // When true, the installed app's channel is written into the downloaded apk before it is
    // installed.
    private boolean modifyChannel;
    private NotificationManager notificationManager = null;
    private Notification notification = null;
    private PendingIntent pendingIntent = null;
    // what: 0 = finished, 1 = progress, 2 = failed
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Visibility 8 is View.GONE, which hides the progress block; defaults 1 is
                    // Notification.DEFAULT_SOUND.
                    AppUpgradeDownloader.this.notification.contentView.setViewVisibility(R.id.app_upgrade_progressblock, 8);
                    AppUpgradeDownloader.this.notification.defaults = 1;
                    AppUpgradeDownloader.this.notification.contentIntent = AppUpgradeDownloader.this.pendingIntent;
                    AppUpgradeDownloader.this.notification.contentView.setTextViewText(R.id.app_upgrade_progresstext, "下载完成。");
                    AppUpgradeDownloader.this.notificationManager.notify(100, AppUpgradeDownloader.this.notification);
                    AppUpgradeDownloader.this.notificationManager.cancel(100);
                    if (AppUpgradeDownloader.this.listener != null) {
                        // The listener gets the path before the channel rewrite and the install.
                        AppUpgradeDownloader.this.listener.onSuccess(String.valueOf(msg.obj));
                    }
                    // obj is the path string posted by sendSuccess.
                    String apkPath = msg.obj.toString();
                    File file = new File(apkPath);
                    if (AppUpgradeDownloader.this.modifyChannel) {
                        AppUpgradeDownloader.this.restoreChannel(file);
                    }
                    FileIntentHelper.installApk(AppUpgradeDownloader.this.context, file);
                    return;
                case 1:
                    // obj is the Integer posted by sendProgress. The bar's maximum is 100, so 42
                    // fills the bar to 42 and shows "42%".
                    int progress = ((Integer) msg.obj).intValue();
                    AppUpgradeDownloader.this.notification.contentView.setProgressBar(R.id.app_upgrade_progressbar, 100, progress, false);
                    AppUpgradeDownloader.this.notification.contentView.setTextViewText(R.id.app_upgrade_progresstext, progress + "%");
                    AppUpgradeDownloader.this.notificationManager.notify(100, AppUpgradeDownloader.this.notification);
                    if (AppUpgradeDownloader.this.listener != null) {
                        AppUpgradeDownloader.this.listener.onProgress(progress);
                        return;
                    }
                    return;
                case 2:
                    AppUpgradeDownloader.this.notificationManager.cancel(100);
                    if (AppUpgradeDownloader.this.listener != null) {
                        // Failure and cancellation both arrive here and reach the listener as code
                        // -1 with an empty message.
                        AppUpgradeDownloader.this.listener.onFailure(-1, "");
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };

    // Called from the downloader's callbacks; it hands the percent to the main looper instead of
    // touching the notification directly.
    private void sendProgress(int percent) {
        Message msg = this.handler.obtainMessage();
        msg.what = 1;
        msg.obj = Integer.valueOf(percent);
        this.handler.sendMessage(msg);
    }

    // Private, so every instance comes from a static start method, which also queues it to run.
    private AppUpgradeDownloader(Context con, String dowloadUrl, boolean modifyChannel, DownloadListener downloadListener) {
        this.context = AppContextUtil.getAppContext(con);
        this.downloadUrl = dowloadUrl;
        this.modifyChannel = modifyChannel;
        this.listener = downloadListener;
    }

    // Starts a download with no channel rewrite and no listener.
    public static void start(Context con, String downloadUrl) {
        ThreadPoolUtils.execute(new AppUpgradeDownloader(con, downloadUrl, false, null));
    }

    public static void startWithChannel(Context con, String downloadUrl, boolean modifyChannel) {
        ThreadPoolUtils.execute(new AppUpgradeDownloader(con, downloadUrl, modifyChannel, null));
    }

    public static void startWithListener(Context con, String downloadUrl, boolean modifyChannel, DownloadListener listener) {
        ThreadPoolUtils.execute(new AppUpgradeDownloader(con, downloadUrl, modifyChannel, listener));
    }

    // Writes the channel of the installed app into the downloaded apk
    private void restoreChannel(File apkFile) {
        try {
            // Reads the installed channel under the "gupiaokaihu" key, with a default value, and
            // trims it. Any exception is only logged, so the apk is installed without the rewrite.
            String oldChannel = PrefUtils.getChannel(this.context, "gupiaokaihu", "test_d4a8dfdaca4553f81766b2a131ca160b").trim();
            KaiHuLogger.debug(TAG, "oldChannel " + oldChannel);
            PrefUtils.writeChannel(apkFile, oldChannel, "gupiaokaihu");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendSuccess(String path) {
        Message msg = this.handler.obtainMessage();
        msg.what = 0;
        msg.obj = path;
        this.handler.sendMessage(msg);
    }

    private void sendFailure() {
        // Carries no obj, because the failure case in the handler reads none.
        this.handler.sendMessage(this.handler.obtainMessage(2));
    }

    private void downloadApk() {
        // The target path comes from FileUtils.getDownloadFile for the same URL.
        FileDownloader downloader = new FileDownloader(this.context, this.downloadUrl, null, FileUtils.getDownloadFile(this.context, this.downloadUrl).getPath());
        downloader.setDeleteExist(true);
        downloader.setListener(new DownloadListener() {
            @Override
            public void onSuccess(String path) {
                Log.d(AppUpgradeDownloader.TAG, "onSuccess " + path);
                AppUpgradeDownloader.this.sendSuccess(path);
            }

            @Override
            public void onProgress(int percent) {
                Log.d(AppUpgradeDownloader.TAG, "onProgress " + percent);
                AppUpgradeDownloader.this.sendProgress(percent);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                Log.d(AppUpgradeDownloader.TAG, "onFailed " + errCode + " " + errMsg);
                AppUpgradeDownloader.this.sendFailure();
            }

            @Override
            public void onCancelled() {
                // A cancelled download is reported the same way as a failed one.
                AppUpgradeDownloader.this.sendFailure();
            }
        });
        downloader.start();
    }

    @Override
    public void run() {
        // TextUtils.isEmpty also covers null, so a missing URL posts no notification, no download
        // and no message.
        if (!TextUtils.isEmpty(this.downloadUrl)) {
            this.notificationManager = (NotificationManager) this.context.getSystemService("notification");
            this.notification = new Notification();
            this.notification.contentView = new RemoteViews(this.context.getPackageName(), R.layout.kaihu_app_upgrade_notification);
            Intent intent = new Intent();
            // 536870912 is Intent.FLAG_ACTIVITY_SINGLE_TOP.
            intent.setFlags(536870912);
            intent.setClass(this.context, AppUpgradeDownloader.class);
            // 134217728 is PendingIntent.FLAG_UPDATE_CURRENT, combined with FLAG_IMMUTABLE; the
            // request code is the app name's string resource id.
            this.pendingIntent = PendingIntent.getActivity(this.context, R.string.kaihu_app_name, intent, 134217728 | PendingIntent.FLAG_IMMUTABLE);
            this.notification.icon = R.drawable.kaihu_logo;
            this.notification.tickerText = "开始下载";
            this.notification.contentIntent = this.pendingIntent;
            this.notification.contentView.setProgressBar(R.id.app_upgrade_progressbar, 100, 0, false);
            this.notification.contentView.setTextViewText(R.id.app_upgrade_progresstext, "0%");
            // Clears any notification 100 left over from an earlier download before posting the
            // new one at 0%.
            this.notificationManager.cancel(100);
            this.notificationManager.notify(100, this.notification);
            // Runs after all the notification fields are assigned, so the handler finds them set
            // when the first callback arrives.
            downloadApk();
        }
    }
}
