/*
 * Sends the user back to an unfinished account opening when its broadcast arrives. Outside the
 * standalone build, it also records a g_click_bdpush event.
 */
package com.evtanix.plat.kaihu.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evtanix.plat.kaihu.activity.MainActi;
import com.evtanix.plat.kaihu.base.AppVariant;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.util.IntentUtil;

/**
 * The standalone app opens MainActi with continue_kaihu set. Otherwise it shows the undone dialog
 * when the app is in front, or launches com.evtanix.plat.kaihu with the same extra.
 */
public class NotificationAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NotificationAlarm", "onReceive");
        if (AppVariant.isStandaloneApp()) {
            Intent startIntent = new Intent(context, MainActi.class);
            // Starting an activity from a receiver context needs FLAG_ACTIVITY_NEW_TASK, since
            // there is no calling task.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startIntent.putExtra("continue_kaihu", true);
            context.startActivity(startIntent);
            // Returning here skips the trackEvent call at the end, so only the non-standalone path
            // is counted.
            return;
        } else {
            boolean isKaihuRunning = AlarmReceiver.isAppInForeground(context);
            if (isKaihuRunning) {
                Log.d("NotificationAlarm", "kaihu is running");
                AlarmReceiver.showUndoneDialog();
            } else {
                Log.e("NotificationAlarm", "kaihu is not running");
                // This returns null when that package is not installed or has no launcher
                // activity, and then nothing is started.
                Intent startIntent = context.getPackageManager().getLaunchIntentForPackage("com.evtanix.plat.kaihu");
                Bundle args = new Bundle();
                args.putBoolean("continue_kaihu", true);
                if (startIntent != null) {
                    startIntent.putExtras(args);
                    IntentUtil.startIntent(context, startIntent);
                }
            }
        }
        StatsReporter.trackEvent(context, "g_click_bdpush");
    }
}
