/*
 * Applies download events from NotifyDownloadTask to its notification on the main looper and
 * forwards them to the optional listener. Code 0 finishes the notification, notifies the listener,
 * optionally keeps the old channel and starts installation. Code 1 redraws progress. Code 2
 * removes the notification and reports error -1.
 */
package com.evtanix.plat.kaihu.download;

import android.app.Notification;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.evtanix.plat.kaihu.util.FileIntents;
import com.evtanix.plat.kaihu.R;

import java.io.File;

class NotifyHandler extends Handler {
    final NotifyDownloadTask task;

    NotifyHandler(NotifyDownloadTask task, Looper looper) {
        super(looper);
        this.task = task;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:// 下载完成
                task.notification.contentView.setViewVisibility(R.id.pb, View.GONE);
                task.notification.defaults = Notification.DEFAULT_SOUND;
                task.notification.contentIntent = task.pendingIntent;
                task.notification.contentView.setTextViewText(R.id.tv_progress,
                        "下载完成。");
                task.notificationManager.notify(100, task.notification);
                task.notificationManager.cancel(100);

                // The listener hears of success before the channel is rewritten and before
                // installation starts.
                if (task.listener != null) {
                    task.listener.onSuccess(String.valueOf(msg.obj));
                }
                String filePath = msg.obj.toString();

                File fd = new File(filePath);
                // The channel is written before installApk hands the file over.
                if (task.preserveChannel) {
                    task.keepOldChannel(fd);
                }

                FileIntents.installApk(task.context, fd);
                break;
            case 1:// 更新进度
                // For a rate of 37 the bar shows 37 of 100 and the text reads 37%.
                int rate = (Integer) msg.obj;
                task.notification.contentView.setProgressBar(R.id.pb, 100, rate,
                        false);
                task.notification.contentView.setTextViewText(R.id.tv_progress, rate
                        + "%");
                task.notificationManager.notify(100, task.notification);
                if (task.listener != null) {
                    task.listener.onProgress(rate);
                }
                break;
            case 2:// 下载异常
                // Errors and cancellations both arrive here, because NotifyListener maps both to
                // fail().
                task.notificationManager.cancel(100);
                if (task.listener != null) {
                    task.listener.onError(-1, "");
                }
                break;
        }
    }
}
