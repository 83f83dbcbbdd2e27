/*
 * Robolectric tests that feed XGAndroidHelper and XGNotification the calls and JSON the script
 * side sends. They then check the alarms in the shadow AlarmManager, the notifications in the
 * shadow NotificationManager and the activity each click or broadcast starts. Every test first
 * takes XGAppActivity through setup. An alarm is fired by sending its PendingIntent, and idle()
 * then runs the main looper, so delivery happens inside the test without waiting for real time.
 */
package com.game.xg.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.game.xg.sanguo.SdkBridgeTest.idle;
import static com.game.xg.sanguo.SdkBridgeTest.logs;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.game.xg.lib.notify.XGBroadcastReceiver;
import com.game.xg.lib.notify.XGNotification;
import com.game.xg.sanguo.XGAppActivity;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/** Local notifications scheduled, posted, opened and removed as the script side calls them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private Context app;
    private ShadowAlarmManager alarms;

    @Before
    public void startActivity() {
        Robolectric.buildActivity(XGAppActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** A notification click (or its broadcast) started XGAppActivity. */
    private static void assertGameOpened() {
        // getNextStartedActivity removes the launch it returns, so each check needs a new start,
        // and a later assertNull sees only starts made after it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(XGAppActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void intervalNotifyAlarmPostsNotificationAndRemoveCancelsIt() throws Exception {
        // Read before scheduling: delta 60 s should give now + 60,000 ms, with 2 s allowed for the
        // time the call takes.
        long now = System.currentTimeMillis();
        XGAndroidHelper.addIntervalNotify("{\"content\":\"Energy is full\",\"title\":\"Camp\",\"repeatInterval\":3600,\"delta\":60,\"id\":7}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // repeatInterval and delta are seconds in the JSON; 3600 becomes 3,600,000 ms.
        assertEquals(3600_000L, alarm.interval);
        assertEquals(now + 60_000, alarm.triggerAtTime, 2000);

        // Cleared so that logs() holds only what the fired alarm writes.
        ShadowLog.clear();
        alarm.operation.send();
        idle();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Camp", shadowOf(posted.get(0)).getContentTitle());
        assertEquals("Energy is full", shadowOf(posted.get(0)).getContentText());
        // The channel is looked up through the id on the posted notification, so this checks the
        // channel actually used.
        assertEquals("Game notices", manager.getNotificationChannel(posted.get(0).getChannelId()).getName());
        assertTrue(logs(XGLogger.Tag).contains("doNotifyOnAndroid8 :7"));

        // Removing id 7 cancels the alarm scheduled above.
        XGAndroidHelper.removeNotify(7);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void eachOfTwoNotificationsStaysBesideTheSummaryAndOpensTheGame() throws Exception {
        // Static state is reset so ids start at 0, whatever ran before in this process.
        XGNotification.notifyCache.clear();
        XGNotification.notifyId = 0;
        XGNotification.doNotify(app, app.getPackageName(), "t", "Camp", "first", 1);
        XGNotification.doNotify(app, app.getPackageName(), "t", "Camp", "second", 2);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Two notifications plus one group summary give 3.
        assertEquals(3, shadowOf(manager).size());
        assertEquals("first", shadowOf(shadowOf(manager).getNotification(0)).getContentText());
        // Ids 0 and 1 are the two doNotify calls; each click must open the game.
        for (int id : new int[] {0, 1}) {
            shadowOf(manager).getNotification(id).contentIntent.send();
            idle();
            assertGameOpened();
        }
    }

    @Test
    public void belowAndroid8TheClickOpensTheGame() throws Exception {
        // The host runs Android 15 only, so the below-8 path's own setIntent is called directly.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, "XG_Channel_Id");
        // setIntent is private and static, so it is reached by reflection and invoked with a null
        // receiver.
        Method setIntent = XGNotification.class.getDeclaredMethod("setIntent", NotificationCompat.Builder.class, Context.class, String.class);
        setIntent.setAccessible(true);
        setIntent.invoke(null, builder, app, app.getPackageName());
        builder.build().contentIntent.send();
        idle();
        assertGameOpened();
    }

    @Test
    public void zeroIntervalSetsOneExactAlarm() {
        // repeatInterval 0 makes a one-shot alarm, with no interval, that is allowed to fire while
        // the device idles.
        XGAndroidHelper.addIntervalNotify("{\"content\":\"c\",\"title\":\"t\",\"repeatInterval\":0,\"delta\":30,\"id\":3}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(0, alarm.interval);
        assertTrue(alarm.allowWhileIdle);
    }

    @Test
    public void calendarNotifyFiresTodayOrOneIntervalLater() {
        Calendar now = Calendar.getInstance();
        // One hour after and one hour before the current hour, wrapped to 0-23; at 14:30 this
        // gives 15 and 13.
        int[] hours = {(now.get(Calendar.HOUR_OF_DAY) + 1) % 24, (now.get(Calendar.HOUR_OF_DAY) + 23) % 24};
        for (int i = 0; i < hours.length; i++) {
            XGAndroidHelper.addCalendarNotify("{\"content\":\"c\",\"title\":\"t\",\"repeatInterval\":86400,\"date\":{\"hour\":"
                    + hours[i] + ",\"min\":5},\"id\":" + (20 + i) + "}");
            Calendar at = Calendar.getInstance();
            at.set(Calendar.HOUR_OF_DAY, hours[i]);
            at.set(Calendar.MINUTE, 5);
            // Today at hour:05, or one day (86400 s) later if that time has passed. At 14:30,
            // 13:05 moves to tomorrow while 15:05 stays today.
            long expected = at.getTimeInMillis() < System.currentTimeMillis() ? at.getTimeInMillis() + 86400_000L : at.getTimeInMillis();
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(i);
            assertEquals(expected, alarm.triggerAtTime, 2000);
            assertEquals(86400_000L, alarm.interval);
        }
    }

    @Test
    public void configWithoutAKeySchedulesNothing() {
        // The first config lacks delta and the second lacks date; neither schedules an alarm.
        XGAndroidHelper.addIntervalNotify("{\"content\":\"c\",\"title\":\"t\",\"repeatInterval\":0,\"id\":3}");
        XGAndroidHelper.addCalendarNotify("{\"content\":\"c\",\"title\":\"t\",\"repeatInterval\":0,\"id\":4}");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void clickOpensTheGameAndClickOrCancelClearsTheCache() {
        XGNotification.notifyCache.add(Map.of("text", "a"));
        // The click broadcast opens the game and empties the cache; the cancel broadcast below
        // only empties it.
        new XGBroadcastReceiver().onReceive(app, new Intent("notification_clicked"));
        assertGameOpened();
        assertTrue(XGNotification.notifyCache.isEmpty());

        XGNotification.notifyCache.add(Map.of("text", "b"));
        new XGBroadcastReceiver().onReceive(app, new Intent("notification_cancelled"));
        assertTrue(XGNotification.notifyCache.isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
