/*
 * AlarmReceiver: each kind updates its state (one-shot alarm off, snooze cleared, due
 * reminders read, timer cleared), re-arms the rest, posts the full-screen notification and starts
 * MainActivity with the ALARM intent, which opens the ringing screen.
 */
package com.belnovio.launcher.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.actions.AlarmScreen;
import app.actions.AlarmTest;
import app.launcher.AppPrefs;
import app.launcher.ScheduledMessage;
import app.launcher.SceneRenderer;

import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    /**
     * Started activities are cleared first, so the returned intent is only the one this firing
     * started, or null if it started none.
     */
    private static Intent fire(Context ctx, String kind) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        new AlarmReceiver().onReceive(ctx, new Intent(ctx, AlarmReceiver.class).putExtra("kind", kind));
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String notificationTitle(Context ctx) {
        List<Notification> all = Shadows.shadowOf(ctx.getSystemService(NotificationManager.class)).getAllNotifications();
        // Returns the title of the first posted notification, or null when none is posted.
        return all.isEmpty() ? null : all.get(0).extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void oneShotAlarmFiresSwitchesOffAndOpensTheRingingScreen() throws Exception {
        MainActivity a = AlarmTest.start();
        Context ctx = RuntimeEnvironment.getApplication();
        AppPrefs.putBoolean2("alarm_on", true);
        // A repeat value of 0 makes this the one-shot alarm, which the firing switches off.
        AppPrefs.putInt2(0, "alarm_repeat");
        Intent started = fire(ctx, "alarm");
        assertFalse(AppPrefs.getBoolean2("alarm_on", true));
        // The test expects 0 from AlarmTest.armed for the alarm kind once the one-shot alarm is
        // off.
        assertEquals(0L, AlarmTest.armed(ctx, "alarm"));
        assertEquals("Будильник", notificationTitle(ctx));
        assertEquals("com.belnovio.launcher.ALARM", started.getAction());
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("alarm", started.getStringExtra("kind"));
        // The started intent is delivered the way the system would deliver it to a running
        // activity. It opens AlarmScreen with isAlarm set for the alarm kind.
        a.onNewIntent(started);
        assertTrue(Host.top(a) instanceof AlarmScreen);
        assertTrue(((AlarmScreen) Host.top(a)).isAlarm);

        // A snoozed firing of a one-shot alarm leaves it on, and clears the snooze.
        AppPrefs.putBoolean2("alarm_on", true);
        // A snooze time 10 s ahead marks this firing as a snoozed one.
        AppPrefs.setSnoozeAt(System.currentTimeMillis() + 10000L);
        fire(ctx, "alarm");
        assertTrue(AppPrefs.getBoolean2("alarm_on", false));
        assertEquals(0L, AppPrefs.getSnoozeAt());
        // Because the alarm stays on, it is armed again for a time after now.
        assertTrue(AlarmTest.armed(ctx, "alarm") > System.currentTimeMillis());
    }

    @Test
    public void dueRemindersAreReadTheEarliestShownTheNextArmed() throws Exception {
        AlarmTest.start();
        Context ctx = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // Two reminders are due, 5 s and 60 s ago, and one is an hour ahead. They are listed out
        // of time order.
        SceneRenderer.saveReminders(Arrays.asList(
                new ScheduledMessage(1L, now - 5000L, "Второе", false),
                new ScheduledMessage(2L, now - 60000L, "Первое", false),
                new ScheduledMessage(3L, now + 3600000L, "Потом", false)));
        Intent started = fire(ctx, "remind");
        assertEquals("remind", started.getStringExtra("kind"));
        assertEquals("Напоминание", notificationTitle(ctx));
        // The shown reminder is id 2, due 60 s ago, the earliest of the due ones even though it is
        // listed second.
        assertEquals(2L, SceneRenderer.currentReminder.id);
        List<ScheduledMessage> after = SceneRenderer.loadReminders();
        assertTrue(after.get(0).read);
        assertTrue(after.get(1).read);
        assertFalse(after.get(2).read);
        // The next remind alarm is armed at the exact time of the one unread reminder, now plus
        // 3600000 ms.
        assertEquals(now + 3600000L, AlarmTest.armed(ctx, "remind"));
        // Nothing due: only rescheduled, nothing shown or started.
        ctx.getSystemService(NotificationManager.class).cancelAll();
        assertNull(fire(ctx, "remind"));
        assertNull(notificationTitle(ctx));
    }

    @Test
    public void timerFiringClearsTheTimer() throws Exception {
        AlarmTest.start();
        Context ctx = RuntimeEnvironment.getApplication();
        // timer_at is set to now, so the timer is due as the firing arrives.
        AppPrefs.getPrefs().edit().putLong("timer_at", System.currentTimeMillis()).commit();
        Intent started = fire(ctx, "timer");
        // The default of -1 tells a removed key from a stored 0. The test expects timer_at kept as
        // 0.
        assertEquals(0L, AppPrefs.getPrefs().getLong("timer_at", -1L));
        assertEquals("Время вышло", notificationTitle(ctx));
        assertEquals("timer", started.getStringExtra("kind"));
        assertEquals(0L, AlarmTest.armed(ctx, "timer"));
    }
}
