/*
 * Base class for an app's push callback service: it decodes each intent by its "callbackaction"
 * extra and turns it into calls to three abstract hooks that a subclass supplies. The CALLBACKALL
 * action carries the auth and restart cases. The bind, addtags, deltags and pushmsg cases are
 * checked only when the action is something else. On restart, stored client info is read through
 * PushStatReporter and used to rebind. On a push message, a "PR" report is sent before
 * onMessageReceived. The service never binds and returns START_NOT_STICKY, so it is not restarted
 * to rerun a lost callback.
 */
package com.evtanix.android.pushservice.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.evtanix.android.pushservice.PushStatReporter;

import sdk.push.client.common.log.PushLog;

abstract public class PushCallbackReceiveService extends Service {
    /**
     * Set to this service in onCreate; null before that.
     */
    private Context context = null;


    public PushCallbackReceiveService() {
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent paramIntent, int flags, int startId) {
        // Selects which callback below runs; an absent or unknown value leads to no callback.
        String callbackWay = paramIntent
                .getStringExtra("callbackaction");

        // Within CALLBACKALL, any callback value other than auth or restart does nothing.
        if ("com.evtanix.android.push.action.CALLBACKALL".equals(paramIntent
                .getAction())) {
            if ("callbackaction_auth".equals(callbackWay)) {
                PushLog.log("PCReceiveService",
                        "PCReceiveService_onReceive:info=push服务启动成功");
                PushCallbackReceiveService.this.onServiceStarted();
            } else if ("callbackaction_restart"
                    .equals(callbackWay)) {
                PushLog.log("PCReceiveService",
                        "PCReceiveService_onReceive:info=收到启动服务或重新重启服务消息");

                // Null when no client info was saved, in which case no rebind happens.
                com.evtanix.android.pushservice.PushClientInfo info = PushStatReporter.readClientInfo(PushCallbackReceiveService.this);
                if (info != null) {
                    PushStatReporter.rebind(PushCallbackReceiveService.this, info);
                    PushLog.log("PCReceiveService",
                            "客户端从sp读取自己的信息重新绑定");
                }
            }
        } else if ("callbackaction_bind".equals(callbackWay)) {
            PushLog.log("PCReceiveService",
                    "PCReceiveService_onReceive:info=应用注册失败");
            // This branch always reports error code 1 to the subclass, and the logged message
            // marks it as a failed registration.
            onBindCallback(1, (PushMessage) paramIntent.getParcelableExtra("callbackmsg"));
        } else if ("callbackaction_addtags".equals(callbackWay)) {
            PushLog.log("PCReceiveService",
                    "PCReceiveService_onReceive:info=增加TAG成功");
        } else if ("callbackaction_deltags".equals(callbackWay)) {
            Log.d("PCReceiveService",
                    "PCReceiveService_onReceive:info=删除TAG成功");
        } else if ("callbackaction_pushmsg".equals(callbackWay)) {
            // getMessageId parses the JSON content and yields null when there is no usable "ID".
            PushMessage pushMessage = (PushMessage) paramIntent.getParcelableExtra("callbackmsg");
            PushLog.log("PCReceiveService",
                    "客户端push接收   pushid = " + pushMessage.getMessageId());
            com.evtanix.android.pushservice.PushClientInfo client = PushStatReporter.readClientInfo(PushCallbackReceiveService.this);
            // Receipt is reported with tag "PR" before the message reaches the subclass; the user
            // id is null when no client info is stored.
            PushStatReporter.report(PushCallbackReceiveService.this, pushMessage.getAppId(),
                    pushMessage.getMessageId(),
                    client != null ? client.getUserId() : null,
                    "PR");
            onMessageReceived(pushMessage);
        }
        return Service.START_NOT_STICKY;
    }


    /**
     * Within this class, 1 is the only errorCode passed here.
     */
    abstract public void onBindCallback(int errorCode, PushMessage pushMsg);


    abstract public void onServiceStarted();


    abstract public void onMessageReceived(PushMessage pushMessage);


}
