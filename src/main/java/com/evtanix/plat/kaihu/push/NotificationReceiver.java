/*
 * Handles the broadcast sent when the user taps a push notification, with a Push under the extra
 * key push. If a task of this app is running, the push action picks a screen or dialog to open.
 * The attached message is then marked read, saved when it has an id, and the message center is
 * refreshed if it is on top. Otherwise the launcher activity is started with the push attached.
 * Both paths then report a g_open_push event with the push id.
 */
package com.evtanix.plat.kaihu.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BrowserActivity;
import com.evtanix.plat.kaihu.activity.DialogActi;
import com.evtanix.plat.kaihu.activity.MsgCenterActivity;
import com.evtanix.plat.kaihu.activity.MsgDetailActivity;
import com.evtanix.plat.kaihu.base.BasePluginActivity;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.manager.ActivityMgr;
import com.evtanix.plat.kaihu.model.AppUpgradeInfo;
import com.evtanix.plat.kaihu.model.Push;
import com.evtanix.plat.kaihu.model.PushMessage;
import com.evtanix.plat.kaihu.util.IntentUtil;
import com.evtanix.plat.kaihu.util.DatabaseHelper;
import com.evtanix.plat.kaihu.util.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(NotificationReceiver.class.getSimpleName(), "context " + context);
        Log.d(NotificationReceiver.class.getSimpleName(), "app context " + context.getApplicationContext());

        // Only this custom action carries a push. It matches the action set on the PendingIntent
        // built by PushMessageReceiverService.
        if ("com.evtanix.plat.kaihu.receiver.notification".equals(intent.getAction())) {
            Push push = intent.getParcelableExtra("push");
            if (push == null) return;

            String action = push.getAction();
            String title = push.getTitle();
            String content = push.getContent();
            String url = push.getUrl();
            Logger.info(
                    NotificationReceiver.class.getSimpleName(),
                    "action=" + action + "-->" + "title=" + title + "-->"
                            + "content=" + content + "-->" + "url=" + url + "-->"
                            + "protocol=" + push.getProtocol());

            if (isAppRunning(context)) {
                Log.d(NotificationReceiver.class.getSimpleName(), "kaihu is running");

                // 前端action
                if (action.equals("0")) {
                    // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is
                    // needed to start an activity from it.
                    Intent i = BrowserActivity.createIntent(context.getApplicationContext(), title, url);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    IntentUtil.startIntent(context.getApplicationContext(), i);
                }
                // 弹窗action
                else if (action.equals("1")) {
                    showDialog(context, title, content);
                }
                // 富文本action
                else if (action.equals("2")) {
                    Intent i = MsgDetailActivity.createIntent(
                                    context.getApplicationContext(), push.getPushMessage());
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    IntentUtil.startIntent(context.getApplicationContext(), i);
                }
                // 推送协议action
                else if (action.equals("3")) {
                    showPushDialog(context, content, push);
                }
                // 检查app更新
                else if (action.equals("4")) {
                    refreshTopActivity();
                }
                // 设置消息为已读
                PushMessage msg = push.getPushMessage();
                // Runs after every action code, including codes not matched above, which open
                // nothing.
                msg.setRead(true);
                try {
                    // 数据库保存消息
                    if (msg.getId() != null) {
                        // Only a message with an id is stored; createOrUpdate writes it as a new
                        // or an existing row for that id.
                        DatabaseHelper.getInstance(context).getPushMessageDao().createOrUpdate(msg);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // 消息中心刷新
                BasePluginActivity activity = ActivityMgr.getInstance().getStackTopActivity();
                // The refresh runs only when the message center is at the top of ActivityMgr's
                // stack, so a newly read message shows there without reopening it.
                if (activity instanceof MsgCenterActivity) {
                    ((MsgCenterActivity)activity).refresh();
                }

            } else {
                Log.e(NotificationReceiver.class.getSimpleName(), "kaihu is not running");
                // The started screen gets the push in its extras under the same key, push.
                Intent intents = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                Bundle bundle = new Bundle();
                bundle.putParcelable("push", push);
                intents.putExtras(bundle);
                IntentUtil.startIntent(context, intents);
            }

            // Reported on both the running and the not-running path, after the push is handled.
            Map<String, String> params = new HashMap<>();
            params.put("pushID", String.valueOf(push.getId()));
            StatsReporter.trackEventWithParams(context, "g_open_push", params);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            Log.d(NotificationReceiver.class.getSimpleName(), "ACTION_PACKAGE_REMOVED");
        }
    }

    /**
     * 判断Application是否运行
     */
    private boolean isAppRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans up to 30 tasks and compares the package of each task's base activity, or of its
        // top activity when the base is null, with this app's package.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(30);
        for (ActivityManager.RunningTaskInfo info : list) {
            ComponentName component = info.baseActivity != null ? info.baseActivity : info.topActivity;
            if (component != null && context.getPackageName().equals(component.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private void showDialog(Context context, String title, String content) {
        Intent intent = DialogActi.createIntent(context, title, content);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentUtil.startIntent(context, intent);
    }

    private void showPushDialog(Context context, String content, Push push) {
        final Intent intent = DialogActi.createPushIntent(context, "页面跳转", content, push);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentUtil.startIntent(context, intent);
    }

    /**
     * Runs the upgrade check against the activity on top of ActivityMgr's stack and passes that
     * activity as both constructor arguments of UpgradeCheckCallback.
     */
    public static void refreshTopActivity() {
        BasePluginActivity activity = ActivityMgr.getInstance().getStackTopActivity();
        AccountManager2.getInstance(activity).checkUpgrade(new UpgradeCheckCallback(activity, activity));
    }

    static void showUpgradeDialog(Context context, AppUpgradeInfo info) {
        // The version is filled into the new_version_title string. The description and file URL go
        // to the dialog built by createUrlIntent.
        String title = context.getString(R.string.new_version_title, info.getVersion());
        Intent dialogIntent = DialogActi.createUrlIntent(
                context, title, info.getDescroption(), info.getFileUrl());
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentUtil.startIntent(context, dialogIntent);
    }

}
