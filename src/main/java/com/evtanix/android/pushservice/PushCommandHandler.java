package com.evtanix.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.evtanix.android.core.push.PushManager;

import java.util.List;

import sdk.push.client.common.log.PushLog;

/**
 * Runs PushService's start commands: the first one brings up the push core, then every app-side
 * callback service in this package (those handling CALLBACKALL) is told the push service started.
 */
public class PushCommandHandler {
    private static final String ACTION_CALLBACK = "com.evtanix.android.push.action.CALLBACKALL";

    public void handleCommand(Context service, Intent intent) {
        boolean first = PushManager.getInstance() == null;
        PushManager.init(service);
        if (!first) {
            return;
        }
        PushLog.log("PushCommandHandler", "push core started");
        Intent query = new Intent(ACTION_CALLBACK).setPackage(service.getPackageName());
        List<ResolveInfo> callbacks = service.getPackageManager().queryIntentServices(query, 0);
        for (ResolveInfo info : callbacks) {
            Intent started = new Intent(ACTION_CALLBACK);
            started.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
            started.putExtra("callbackaction", "callbackaction_auth");
            service.startService(started);
        }
    }
}
