/*
 * Receives push messages from the push service and turns each one into either a log upload or a
 * system notification. The message content is parsed as JSON into a Push, and its arrival is
 * reported. Action 5 starts an image or log upload instead of notifying. Other pushes that have
 * both a title and content become a notification; tapping it sends a broadcast to
 * NotificationReceiver with the Push attached.
 */
package com.evtanix.plat.kaihu.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.evtanix.android.pushservice.PushStatReporter;
import com.evtanix.android.pushservice.message.PushCallbackReceiveService;
import com.evtanix.android.pushservice.message.PushMessage;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.model.Push;
import com.evtanix.plat.kaihu.util.ActivityHelper;
import com.evtanix.plat.kaihu.util.IdGenerator;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.util.ParamsParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushMessageReceiverService extends PushCallbackReceiveService {
    /**
     * Both fields are replaced on each message that is shown, so they only hold the latest builder
     * and manager.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    @Override
    public void onBindCallback(int arg0, PushMessage pushMessage) {
        Logger.info(PushMessageReceiverService.class.getSimpleName(), "onBindAppFaild arg0=" + arg0 + "PushMessage=" + pushMessage);
    }

    @Override
    public void onServiceStarted() {
        Logger.info(PushMessageReceiverService.class.getSimpleName(), "onConnectedPushServer");
    }

    @Override
    public void onMessageReceived(PushMessage pushMsg) {
        Logger.info(PushMessageReceiverService.class.getSimpleName(), "pushMsg=" + pushMsg.getContent());
        handlePushMessage(getContext(), pushMsg.getContent());
    }

    private void handlePushMessage(Context context, String strPushMessage) {
        final Push push = new Push();
        try {
            // A parse failure is only printed. The Push keeps what initizlize set before the
            // failure and is still reported and processed.
            push.initizlize(new JSONObject(strPushMessage));
        } catch (Exception e) {
            e.printStackTrace();
        }
        PushStatReporter.reportPushStat(context, push.getAppId(), String.valueOf(push.getId()), push.getUid(), "PC");

        String pushTittle = push.getTitle();
        String pushMessage = push.getContent();
        // 系统action
        if ("5".equals(push.getAction())) {
            Logger.info(PushMessageReceiverService.class.getSimpleName(), "upload log");
            Map<String, String> params = new HashMap<>();
            params.put("deviceid", ActivityHelper.getDeviceId(context));
            StatsReporter.trackEventWithParams(context, "g_upload_log", params);
            Map<String, String> map = ParamsParser.parseParams(pushMessage);
            // The content is read as parameters, and img is checked first. Content holding both
            // keys uploads only the image log with the qsid value, and content holding neither
            // uploads nothing.
            if (map.containsKey("img")) {
                AccountManager2.getInstance(context).uploadImageLog(push.getToken(), map.get("qsid"));
            } else if (map.containsKey("log")) {
                AccountManager2.getInstance(context).uploadLog(push.getToken());
            }
            return;
        }

        // 推送标题或内容为空时直接返回
        if (TextUtils.isEmpty(pushTittle) || TextUtils.isEmpty(pushMessage)) return;

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification must name a channel. Creating a channel that already
        // exists has no effect, so this can run on every message.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("10JQKA_KH", "10JQKA_KH",
                    NotificationManager.IMPORTANCE_DEFAULT));
            notificationBuilder = new NotificationCompat.Builder(context, "10JQKA_KH");
        } else {
            notificationBuilder = new NotificationCompat.Builder(context);
        }
        notificationBuilder.setSmallIcon(R.drawable.notificaton_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE).
                setWhen(System.currentTimeMillis()).setAutoCancel(true)
                .setContentTitle(pushTittle).setContentText(pushMessage);

        Logger.info(PushMessageReceiverService.class.getSimpleName(), "context=" + context);

        Intent i = new Intent(context, NotificationReceiver.class);
        i.setAction("com.evtanix.plat.kaihu.receiver.notification");
        Bundle bundle = new Bundle();
        bundle.putParcelable("push", push);
        i.putExtras(bundle);

        // 请求码同时作为通知id
        int reqCode = IdGenerator.nextId();
        // If IdGenerator returns a new code on each call, each PendingIntent is distinct, and
        // FLAG_UPDATE_CURRENT does not overwrite the Push extra of earlier notifications still
        // shown. FLAG_IMMUTABLE is required from Android 12.
        PendingIntent pi = PendingIntent.getBroadcast(context, reqCode, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notificationBuilder.setContentIntent(pi);
        // Because the same code is the notification id, each push with a fresh code gets its own
        // notification rather than replacing the previous one.
        notificationManager.notify(reqCode, notificationBuilder.build());
    }
}
