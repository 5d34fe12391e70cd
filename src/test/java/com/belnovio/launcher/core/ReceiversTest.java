/*
 * The manifest receivers as the system calls them: BootReceiver (76), FeatureReceiver (78), the
 * polls they and AppController arm (update, weather, inbox: 82), fired through AlarmManager, and
 * AdminReceiver as the device-owner identity (83).
 */
package com.belnovio.launcher.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.admin.DevicePolicyManager;
import android.content.*;
import android.content.pm.*;
import android.provider.Telephony;
import app.launcher.*;
import com.belnovio.launcher.*;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static AlarmManager alarms() {
        return app().getSystemService(AlarmManager.class);
    }

    /** The scheduled alarm whose broadcast goes to the given receiver (and action, if given). */
    static ScheduledAlarm alarmFor(Class<?> receiver, String action) {
        // Scans the alarms in the shadow's order and returns the first match. A saved intent
        // without an explicit component is skipped, and a null action matches any action.
        for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            Intent i = shadowOf(alarm.operation).getSavedIntent();
            if (i.getComponent() != null && i.getComponent().getClassName().equals(receiver.getName())
                    && (action == null || action.equals(i.getAction()))) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void bootReArmsThePollsAndAnUpdateBringsTheLauncherBack() throws Exception {
        Host.setUp();
        // Boot arms the update poll, the licence check and the inbox poll, but starts no activity.
        new BootReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        ScheduledAlarm poll = alarmFor(UpdatePollReceiver.class, null);
        assertNotNull(poll);
        assertEquals(78, shadowOf(poll.operation).getRequestCode());
        // The update poll repeats every 10800000 ms, which is 3 hours.
        assertEquals(10800000L, poll.interval);
        assertNotNull(alarmFor(LicenseReceiver.class, null));
        assertNotNull(alarmFor(InboxReceiver.class, null));
        assertNull(shadowOf(app()).getNextStartedActivity());

        // After a package replace the launcher is started again. NEW_TASK is needed to start an
        // activity from a receiver's non-activity context.
        new BootReceiver().onReceive(app(), new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        Intent start = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void weatherPollFetchesTheForecastForTheSetPlace() throws Exception {
        Host.setUp();
        // Fixed coordinates are given, and wx_at is removed so that a finished fetch shows as
        // wx_at greater than 0.
        AppPrefs.getPrefs().edit().putBoolean("wx_on", true).putString("wx_fix_lat", "55.76")
                .putString("wx_fix_lon", "37.62").remove("wx_at").commit();
        // The stored fetch time is cleared before initialize arms the weather alarm.
        AppController.setLastFetch(0L);
        AppController.initialize(app());
        ScheduledAlarm poll = alarmFor(WeatherReceiver.class, null);
        assertNotNull(poll);
        shadowOf(alarms()).fireAlarm(poll);
        // waitFor polls until the fetch has written wx_at. The forecast is then stored as JSON
        // that starts as an array of arrays.
        GateTest.waitFor(() -> AppPrefs.getPrefs().getLong("wx_at", 0L) > 0L);
        assertTrue(AppPrefs.getPrefs().getString("wx_fc", "[]").startsWith("[["));
    }

    @Test
    public void inboxPollSendsTheStoredReports() throws Exception {
        Host.setUp();
        // With consent on, the saved report stays in the report directory, one file, until the
        // inbox poll sends it.
        ReportManager.setReportConsent(true);
        ReportManager.saveReport(app(), "test", "сбой", "подробности");
        assertEquals(1, ReportManager.getReportDir(app()).listFiles().length);
        AppController.initialize(app());
        shadowOf(alarms()).fireAlarm(alarmFor(InboxReceiver.class, null));
        // Firing the inbox alarm empties the report directory and records inbox_known.
        GateTest.waitFor(() -> ReportManager.getReportDir(app()).listFiles().length == 0);
        assertTrue(AppPrefs.getPrefs().contains("inbox_known"));
    }

    @Test
    public void featureBroadcastsReArmTheHourAndNightAndCountDownMissedReminders() throws Exception {
        Host.setUp();
        AppPrefs.getPrefs().edit().putBoolean("talk_hourly", true).commit();
        // The hourly alarm is not armed until the HOUR broadcast arrives.
        assertNull(alarmFor(FeatureReceiver.class, "belnovio.HOUR"));
        new FeatureReceiver().onReceive(app(), new Intent("belnovio.HOUR"));
        ScheduledAlarm hour = alarmFor(FeatureReceiver.class, "belnovio.HOUR");
        assertNotNull(hour);
        // The next hour alarm lands on a whole minute and in the future.
        assertEquals(0L, hour.triggerAtTime % 60000L);
        assertTrue(hour.triggerAtTime > System.currentTimeMillis());

        Calendar c = Calendar.getInstance();
        int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        // The night window runs from 23 h after now, which is 1 h ago, to 1 h ahead, so now lies
        // inside it. For example, now 600 (10:00) gives from 540 to 660.
        AppPrefs.getPrefs().edit().putBoolean("night_on", true).putInt("night_from", (now + 1380) % 1440)
                .putInt("night_to", (now + 60) % 1440).commit();
        new FeatureReceiver().onReceive(app(), new Intent("belnovio.NIGHT"));
        assertTrue(AppPrefs.getPrefs().getBoolean("night_active", false));

        ContentValues sms = new ContentValues();
        sms.put("address", "+79001234567");
        sms.put("body", "Привет");
        String id = app().getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, sms).getLastPathSegment();
        // An unread SMS is in the inbox, so the reminder counts missed_left down from 2 to 1 and
        // arms itself again.
        AppPrefs.getPrefs().edit().putInt("missed_left", 2).commit();
        new FeatureReceiver().onReceive(app(), new Intent("belnovio.MISSED_REMIND"));
        assertEquals(1, AppPrefs.getPrefs().getInt("missed_left", 0));
        assertNotNull(alarmFor(FeatureReceiver.class, "belnovio.MISSED_REMIND"));
        ContentValues read = new ContentValues();
        read.put("read", 1);
        // Once the message is marked read, the next reminder sets missed_left to 0 and arms no
        // further alarm.
        app().getContentResolver().update(Telephony.Sms.CONTENT_URI, read, "_id=?", new String[]{id});
        new FeatureReceiver().onReceive(app(), new Intent("belnovio.MISSED_REMIND"));
        assertEquals(0, AppPrefs.getPrefs().getInt("missed_left", -1));
        assertNull(alarmFor(FeatureReceiver.class, "belnovio.MISSED_REMIND"));
    }

    @Test
    public void adminReceiverIsTheDeviceOwnerIdentity() throws Exception {
        Host.setUp();
        ComponentName admin = new ComponentName(app(), AdminReceiver.class);
        // The manifest entry requires BIND_DEVICE_ADMIN and carries the device_admin metadata.
        ActivityInfo info = app().getPackageManager().getReceiverInfo(admin, PackageManager.GET_META_DATA);
        assertEquals("android.permission.BIND_DEVICE_ADMIN", info.permission);
        assertTrue(info.metaData.containsKey("android.app.device_admin"));
        assertEquals(admin, KioskManager.getAdminComponent(app()));
        // KioskManager reports device owner only after the shadow DevicePolicyManager names this
        // component as owner.
        assertFalse(KioskManager.isDeviceOwner(app()));
        shadowOf(app().getSystemService(DevicePolicyManager.class)).setDeviceOwner(admin);
        assertTrue(KioskManager.isDeviceOwner(app()));
    }
}
