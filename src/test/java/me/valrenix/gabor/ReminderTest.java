/*
 * Launches the app and checks that it schedules a repeating real-time alarm one day out. Sending
 * that alarm's broadcast posts a notification with the app name and info text on channel
 * "channnel". Tapping the notification reopens MainActivity.
 */
package me.valrenix.gabor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** The daily reminder: a launch schedules it, and its alarm posts the notification. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    @Test
    public void launchSchedulesTheDailyAlarmWhoseBroadcastPostsTheReminder() throws Exception {
        // Taken before launch so it is a lower bound on when the alarm was set, and the trigger
        // must fall at least a day after it.
        long launched = System.currentTimeMillis();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlarmManager alarms = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertTrue(alarm.triggerAtTime >= launched + AlarmManager.INTERVAL_DAY);

        alarm.operation.send();
        // The broadcast is delivered on the main looper, so it must be idled before the
        // notification exists.
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals(a.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(a.getString(R.string.infotext), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("channnel", n.getChannelId());
        assertNotNull(nm.getNotificationChannel("channnel"));
        // The content intent's saved Intent shows the notification's tap targets MainActivity.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }
}
