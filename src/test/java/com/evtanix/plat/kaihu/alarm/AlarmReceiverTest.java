/*
 * Tests two AlarmReceiver statics. showNotification posts one reminder whose tap intent resolves
 * to exactly one declared broadcast receiver. cancelDailyAlarm removes a repeating alarm that was
 * scheduled with the daily request code and the daily intent action.
 */
package com.evtanix.plat.kaihu.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evtanix.plat.kaihu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void reminderIsPostedAndItsTapReachesTheAlarmNotificationReceiver() {
        Context context = RuntimeEnvironment.getApplication();
        AlarmReceiver.showNotification(context);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(context.getString(R.string.kaihu_remind), shadowOf(posted.get(0)).getContentTitle().toString());
        // The saved intent of the notification's content PendingIntent is the one a tap fires.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals("com.evtanix.plat.kaihu.receiver.alarm.notification", tap.getAction());
        // queryBroadcastReceivers resolves the intent against the manifest, so one match means a
        // single receiver is declared for this action.
        assertEquals(1, context.getPackageManager().queryBroadcastReceivers(tap, 0).size());
    }

    @Test
    public void cancelDailyAlarmCancelsTheAlarmSetWithItsRequestCode() {
        Context context = RuntimeEnvironment.getApplication();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // cancelDailyAlarm can only cancel this alarm if its own PendingIntent matches this one.
        // PendingIntents match on request code and on the intent's filter equality, which here is
        // the action.
        PendingIntent daily = PendingIntent.getBroadcast(context, AlarmReceiver.DAILY_ALARM_REQUEST_CODE,
                new Intent("com.evtanix.plat.kaihu.receiver.alarm_20"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // A repeating alarm one minute ahead, so that an alarm is scheduled for the cancel to
        // remove.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, AlarmManager.INTERVAL_DAY, daily);

        AlarmReceiver.cancelDailyAlarm(context);

        // No scheduled alarm left shows that the cancel hit the alarm set above.
        assertNull(shadowOf(am).getNextScheduledAlarm());
    }
}
