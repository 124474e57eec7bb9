/*
 * Starts activities with an optional transition. Every entry point funnels into
 * startIntentForResult. An Activity context gets startActivityForResult plus
 * overridePendingTransition; any other context gets a new-task launch, and errors are logged
 * instead of thrown.
 */
package com.evtanix.plat.kaihu.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IntentUtil {
    public static void startIntent(Context context, Intent intent) {
        startIntentWithAnim(context, intent, 0, 0);
    }

    public static void startIntentWithAnim(Context context, Intent intent, int in, int out) {
        // Request code -1 makes startActivityForResult behave as a plain start with no result
        // delivered.
        startIntentForResult(context, intent, in, out, -1);
    }

    public static void startActivityClass(Context context, Class<?> targetClass) {
        startActivityClassWithAnim(context, targetClass, 0, 0);
    }

    public static void startActivityClassWithAnim(Context context, Class<?> targetClass, int in, int out) {
        if (targetClass != null) {
            startIntentWithAnim(context, new Intent(context, targetClass), in, out);
        } else {
            // A null class shows a toast ("page not found") instead of launching.
            ToastUtils.show(context, "页面未找到");
        }
    }

    public static void startIntentForResult(Context context, Intent intent, int in, int out, int requestCode) {
        if (context == null || intent == null) {
            return;
        }
        try {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
                ((Activity) context).overridePendingTransition(in, out);
            } else {
                // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK. setFlags replaces any flags
                // the caller set, and the in/out animations are not applied on this path.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Logger.error("IntentUtil", e.getMessage());
        }
    }
}
