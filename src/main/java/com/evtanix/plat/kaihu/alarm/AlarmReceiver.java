/*
 * Reminds the user of an unfinished account opening when the alarm_20 broadcast arrives, but only
 * if isRemindEnabled returns true. It shows a confirm dialog on MainActi when the app is in the
 * foreground and that activity is on ActivityStack, and posts a notification otherwise. Tapping
 * the notification sends an alarm.notification broadcast inside this package. cancelDailyAlarm
 * removes the alarm by rebuilding a matching PendingIntent. NotificationAlarmReceiver also uses
 * isAppInForeground and showUndoneDialog.
 */
package com.evtanix.plat.kaihu.alarm;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.activity.MainActi;
import com.evtanix.plat.kaihu.base.AppVariant;
import com.evtanix.plat.kaihu.base.BasePluginActivity;
import com.evtanix.plat.kaihu.manager.ActivityStack;
import com.evtanix.plat.kaihu.util.AppUtils;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.util.UniqueIdUtil;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
    /** Request code of the daily alarm_20 PendingIntent; setting and cancelling must both use it. */
    public static final int DAILY_ALARM_REQUEST_CODE = 20;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = AppUtils.getIntentAction(intent);
        Logger.log("AlarmReceiver", "onReceiver action:" + action);
        if ("com.evtanix.plat.kaihu.receiver.alarm_20".equals(action)) {
            remindIfNeeded(context);
        }
    }

    public static void remindIfNeeded(Context context) {
        if (isRemindEnabled(context)) {
            BasePluginActivity act = ActivityStack.getInstance().getActivity(MainActi.class.getName());
            // The dialog needs a live MainActi to attach to, so the foreground check alone is not
            // enough. With no such activity, the notification is used even while the app is in
            // front.
            if (isAppInForeground(context) && null != act) {
                showUndoneDialog();
            } else {
                showNotification(context);
            }
        }
    }

    private static boolean isRemindEnabled(Context context) {
        return false;
    }

    public static void showNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = null;
        // From Android 8.0 a notification must name a channel, so the channel is created first.
        // Creating an existing channel again leaves it unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("10JQKA_KH", "10JQKA_KH",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new NotificationCompat.Builder(context, "10JQKA_KH");
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        if (AppVariant.isStandaloneApp()) {
            builder.setSmallIcon(R.mipmap.kaihu_launcher_icon);
        } else {
            builder.setSmallIcon(R.drawable.kaihu_logo_small);
        }

        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.kaihu_logo))
                .setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(context.getString(R.string.kaihu_remind))
                .setContentText(context.getString(R.string.kaihu_undone_kaihu));

        Logger.log("AlarmReceiver", "context=" + context);

        // Tapping sends this broadcast, limited to this package by setPackage, rather than opening
        // an activity directly.
        Intent intent = new Intent("com.evtanix.plat.kaihu.receiver.alarm.notification");
        intent.setPackage(context.getPackageName());
        // One id serves as both the PendingIntent request code and the notification id. Distinct
        // ids give separate notifications, while a repeated id would update the earlier one.
        int requestId = UniqueIdUtil.nextId();

        // Android 12 and later require a mutability flag on every PendingIntent.
        builder.setContentIntent(PendingIntent.getBroadcast(context, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        notificationManager.notify(requestId, builder.build());
    }

    public static void showUndoneDialog() {
        Logger.log("AlarmReceiver", "showDialog");
        BasePluginActivity act = ActivityStack.getInstance().getActivity(MainActi.class.getName());
        // Looked up again because NotificationAlarmReceiver calls this after checking only
        // foreground state. A missing entry, or one that is not a BaseActivity, shows nothing.
        if (act instanceof BaseActivity) {
            final BaseActivity baseActivity = (BaseActivity) act;
            // A dialog needs a live window, so a finishing or destroyed activity is skipped.
            if (!baseActivity.isFinishing()
                    && !baseActivity.isDestroyed()) {
                ConfirmDialog kaihuDialog = new ConfirmDialog(baseActivity, false);
                kaihuDialog.setCanceledOnTouchOutside(false);
                // 8 is the value of View.GONE.
                kaihuDialog.setTitleVisibility(8);
                kaihuDialog.setContentText(baseActivity.getString(R.string.kaihu_undone_kaihu));
                kaihuDialog.setConfirmButton(R.string.kaihu_continue_kaihu, new OpenHistoryListener(baseActivity));
                kaihuDialog.setCancelButton(R.string.kaihu_cancel, new CancelClickListener(kaihuDialog, baseActivity));
                kaihuDialog.setOnDismissListener(new DismissListener());
                kaihuDialog.show();
            }
        }
    }

    /**
     * 判断应用是否已经启动
     */
    public static boolean isAppInForeground(Context context) {
        // getMyMemoryState fills the info for the calling process, so this checks this app's own
        // importance.
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);
        return processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * 取消闹钟
     */
    public static void cancelDailyAlarm(Context context) {
        // A PendingIntent matches an existing one when its request code and Intent filter fields
        // such as the action agree. So this cancels only an alarm set with the alarm_20 action and
        // DAILY_ALARM_REQUEST_CODE.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.evtanix.plat.kaihu.receiver.alarm_20");
        PendingIntent pi = PendingIntent.getBroadcast(context, DAILY_ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        am.cancel(pi);
    }


}
