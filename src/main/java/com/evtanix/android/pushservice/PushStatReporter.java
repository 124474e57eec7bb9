package com.evtanix.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evtanix.android.core.push.IntentExtras;

/**
 * The app side of push: reads the client info the app bound with, binds again, and reports what
 * happened to a message ("PR" received, "PC" handled) as a feedback command to MethodReceiver.
 */
public class PushStatReporter {
    private static final String PREFS = "push_client_info";
    private static final String ACTION_METHOD = "com.evtanix.android.push.action.METHOD";

    /** The saved client info, or null when the app never bound. */
    public static PushClientInfo readClientInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String appId = prefs.getString(IntentExtras.APP_ID, null);
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        return new PushClientInfo(appId, prefs.getString(IntentExtras.USER_ID, ""));
    }

    public static void rebind(Context context, PushClientInfo info) {
        Intent intent = methodIntent(context, "method_bind");
        intent.putExtra(IntentExtras.APP_ID, info.getAppId());
        intent.putExtra(IntentExtras.USER_ID, info.getUserId());
        context.sendBroadcast(intent);
    }

    public static void report(Context context, String appId, String pushId, String userId, String type) {
        Intent intent = methodIntent(context, "method_feedback");
        intent.putExtra(IntentExtras.APP_ID, appId);
        intent.putExtra(IntentExtras.USER_ID, userId);
        intent.putExtra("push_id", pushId);
        intent.putExtra("type", type);
        context.sendBroadcast(intent);
    }

    public static void reportPushStat(Context context, String appId, String pushId, String userId, String type) {
        report(context, appId, pushId, userId, type);
    }

    private static Intent methodIntent(Context context, String method) {
        Intent intent = new Intent(ACTION_METHOD);
        intent.setPackage(context.getPackageName());
        intent.putExtra("method", method);
        return intent;
    }
}
