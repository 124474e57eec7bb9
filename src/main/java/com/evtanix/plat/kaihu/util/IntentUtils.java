/*
 * Starts activities from any Context, with every entry point going through startActivityInternal.
 * An Activity starts the Intent for a result and then overrides its transition with the given
 * animations; any other Context gets the new-task flag and a plain start. A null context or intent
 * does nothing, and exceptions are logged, not thrown.
 */
package com.evtanix.plat.kaihu.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IntentUtils {
    public static void startIntent(Context activity, Intent intent) {
        IntentUtils.startActivityWithAnim(activity, intent, 0, 0);
    }

    public static void startActivityForResult(Context activity, Intent intent, int requestCode) {
        IntentUtils.startActivityInternal(activity, intent, 0, 0, requestCode);
    }

    public static void startActivityWithAnim(Context activity, Intent intent, int enterAnim, int exitAnim) {
        // A requestCode of -1 means no result is delivered back to the caller.
        IntentUtils.startActivityInternal(activity, intent, enterAnim, exitAnim, -1);
    }

    public static void startActivityInternal(Context activity, Intent intent, int enterAnim, int exitAnim, int requestCode) {
        if (activity == null || intent == null) return;
        try {
            if (activity instanceof Activity) {
                ((Activity) activity).startActivityForResult(intent, requestCode);
                ((Activity) activity).overridePendingTransition(enterAnim, exitAnim);
            } else {
                // setFlags replaces any flags already set on the intent; starting from a context
                // that is not an Activity needs a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            KaiHuLogger.verbose("IntentUtil", e.getMessage());
        }
    }

    public static void startActivityClass(Context activity, Class<?> clazz) {
        startActivityClassWithAnim(activity, clazz, 0, 0);
    }

    public static void startActivityClassWithAnim(Context activity, Class<?> clazz, int enterAnim, int exitAnim) {
        if (clazz != null) {
            Intent intent = new Intent(activity, clazz);
            startActivityWithAnim(activity, intent, enterAnim, exitAnim);
        } else {
            // A null class shows a toast saying the page was not found.
            ToastUtil.showText(activity, "页面未找到");
        }
    }
}
