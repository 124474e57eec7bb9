/*
 * Starts activities, routing them through DLPluginManager when plugin mode is enabled and the
 * intent names a component. When the plugin start doesn't return 0, it falls back to the regular
 * Android start. Public start methods funnel into startIntentInternal with animations 0 and
 * request code -1 unless given. launchHostApp starts the host package's launch activity.
 */
package com.evtanix.plat.kaihu.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evtanix.plat.kaihu.apkplugin.KhDLIntent;
import com.evtanix.plat.kaihu.base.PluginUtils;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;

public class IntentUtil {
    public static void startActivity(Context context, Class<?> target) {
        startActivityWithAnim(context, target, 0, 0);
    }

    /**
     * Wraps a plain intent in a KhDLIntent for the host package, fills in the plugin package if it
     * is missing, and returns the manager's result code. Any exception gives -1, which callers
     * treat as failure.
     */
    public static int startPluginActivityForResult(Context context, Intent sourceIntent, int requestCode) {
        try {
            DLIntent intent = sourceIntent instanceof DLIntent ? (DLIntent) sourceIntent : new KhDLIntent(context, "com.evtanix.plat.kaihu", sourceIntent);
            if (intent.getPluginPackage()==null){
                intent.setPluginPackage("com.evtanix.plat.kaihu");
            }
            DLPluginManager manager = DLPluginManager.getInstance(context);
            return manager.startPluginActivityForResult(context, intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static void startActivityWithAnim(Context context, Class<?> target,
                                             int inAnim, int outAnim) {
        // A null target shows a "page not found" toast instead of starting anything.
        if (target != null) {
            Intent intent = new Intent(context, target);
            startIntentWithAnim(context, intent, inAnim, outAnim);
        } else {
            ToastUtil.showText(context, "页面未找到");
        }
    }

    public static void startIntent(Context context, Intent intent) {
        startIntentWithAnim(context, intent, 0, 0);
    }

    public static void startIntentWithAnim(Context context, Intent intent,
                                           int inAnim, int outAnim) {
        startIntentInternal(context, intent, inAnim, outAnim, -1);
    }

    public static void startIntentForResult(Context context, Intent intent, int requestCode) {
        startIntentInternal(context, intent, 0, 0, requestCode);
    }

    /**
     * A null context or intent does nothing. An Activity context falls back to
     * startActivityForResult, where -1 acts like startActivity, and applies the transition. Other
     * contexts need NEW_TASK, which setFlags applies by replacing every earlier flag,
     * NO_USER_ACTION included. Exceptions are logged by message only.
     */
    public static void startIntentInternal(Context context, Intent intent,
                                           int inAnim, int outAnim, int requestCode) {
        if (context != null && intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            int returnCode = -1;
            try {
                if (intent.getComponent() != null && PluginUtils.isPluginEnabled(context)) {
                    returnCode = startPluginActivityForResult(context, intent, requestCode);
                }

                if (returnCode != 0) {
                    if (context instanceof Activity) {
                        (((Activity) context)).startActivityForResult(intent, requestCode);
                        ((Activity) context).overridePendingTransition(inAnim,
                                outAnim);
                    } else {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            } catch (Exception e) {
                Logger2.e("IntentUtil", e.getMessage());
            }
        }
    }

    /**
     * A start failure is caught and printed, so true means only that a launch intent was found.
     */
    public static boolean launchHostApp(Context context) {
        Intent intent = null;
        try {
            intent = context.getPackageManager().getLaunchIntentForPackage("com.evtanix.plat.kaihu");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return intent != null;
    }
}
