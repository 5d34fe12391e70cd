/*
 * Night mode (quiet hours) and the talking clock: the settings menus, the night window across
 * midnight, the hourly broadcast and the time in Russian words. The clock is set through the
 * default time zone, so each case sees a chosen local time.
 */
package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;

import app.launcher.AppPrefs;
import app.launcher.SceneRenderer;
import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;
import com.belnovio.launcher.core.FeatureReceiver;

import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Each test fixes the local time with clockAt, and tearDown undoes it along with the static speech
 * state that SceneRenderer keeps between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class NightModeTest {
    /**
     * JUnit builds a new instance for each test, so this holds the default zone from before that
     * test changed it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // SceneRenderer keeps the speech engine and its flags in static fields, so they are
        // cleared here; otherwise the next test would start with an engine that is already ready
        // or busy.
        SceneRenderer.tts = null;
        SceneRenderer.ttsReady = false;
        SceneRenderer.busy = false;
    }

    /** Makes the local time hh:mm:30 now. */
    static void clockAt(int h, int m) {
        long day = 86400000L;
        // The offset is the target time of day minus the current UTC time of day. For example, at
        // 20:00:00 UTC a target of 02:00 gives 2 h + 30 s − 20 h = −17 h 59 min 30 s.
        long offset = h * 3600000L + m * 60000L + 30000L - Math.floorMod(System.currentTimeMillis(), day);
        // Adding or taking a whole day leaves the local time of day unchanged and keeps the offset
        // within half a day either way. The example above becomes +6 h 0 min 30 s.
        if (offset > day / 2) offset -= day;
        if (offset < -day / 2) offset += day;
        // The offset is at most 43 200 000 ms, so the int cast cannot overflow. Calendar and the
        // app then read local time through this default zone.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "T"));
    }

    /** Local time (hour * 60 + minute) and day offset of the armed broadcast with this action, or null. */
    static int[] armed(Context ctx, String action) {
        // Only the first alarm whose saved intent carries the action counts. Alarms without a
        // PendingIntent are skipped, because they have no intent to match.
        for (ShadowAlarmManager.ScheduledAlarm al : shadowOf(ctx.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent i = al.operation == null ? null : shadowOf(al.operation).getSavedIntent();
            if (i != null && action.equals(i.getAction())) {
                Calendar c = Calendar.getInstance();
                // Calendar.getInstance uses the default zone that clockAt set, so both today and
                // the trigger time are local.
                int today = c.get(Calendar.DAY_OF_YEAR);
                c.setTimeInMillis(al.triggerAtTime);
                // The offset is 1 whenever the day of the year differs, including across a year
                // end. It is never a count of days.
                return new int[]{c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE), c.get(Calendar.DAY_OF_YEAR) == today ? 0 : 1};
            }
        }
        return null;
    }

    @Test
    public void nightMenuTurnsQuietHoursOn() throws Exception {
        MainActivity a = Host.start();
        clockAt(2, 0);
        // Grants do-not-disturb policy access, under which the interruption filter checked at the
        // end of the test is set.
        shadowOf(a.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        new ActionHandler(6).invoke(a);
        Host.idle();
        // In the menu that ActionHandler(6) opens, key 5 leads to the night settings.
        Host.press(a, KeyEvent.KEYCODE_5);
        MenuScreen night = (MenuScreen) Host.top(a);
        assertEquals("выкл.", night.items.get(0).subtitle);
        // The second row shows the start of the window. Its 23:00 default is what makes 02:00 fall
        // inside the window.
        assertEquals("23:00", night.items.get(1).subtitle);
        // OK on the first row switches night mode on. Because 02:00 is inside the window, quiet
        // hours start at once.
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("вкл.", night.items.get(0).subtitle);
        assertTrue(a.toastText.startsWith("Ночь: "));
        assertTrue(AppPrefs.getPrefs().getBoolean("night_active", false));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, a.getSystemService(NotificationManager.class).getCurrentInterruptionFilter());
    }

    @Test
    public void nightWindowCrossesMidnightAndArmsTheNextBoundary() throws Exception {
        MainActivity a = Host.start();
        NotificationManager nm = a.getSystemService(NotificationManager.class);
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        // Times are stored as minutes after midnight: 23:00 is 1380 and 07:00 is 420. A start
        // later than the end means the window crosses midnight.
        AppPrefs.getPrefs().edit().putBoolean("night_on", true).putInt("night_from", 23 * 60).putInt("night_to", 7 * 60).commit();
        clockAt(2, 0);
        SceneRenderer.scheduleNightMode(a);
        assertTrue(AppPrefs.getPrefs().getBoolean("night_active", false));
        // At 02:00 the window is open, so the next boundary is its end at 07:00 on the same day.
        assertEquals(7 * 60, armed(a, "belnovio.NIGHT")[0]);
        assertEquals(0, armed(a, "belnovio.NIGHT")[1]);
        int categories = nm.getNotificationPolicy().priorityCategories;
        assertTrue((categories & NotificationManager.Policy.PRIORITY_CATEGORY_ALARMS) != 0);
        assertTrue((categories & NotificationManager.Policy.PRIORITY_CATEGORY_REPEAT_CALLERS) != 0);
        // At 23:30 the window is also open, but its end at 07:00 falls on the next day, so the day
        // offset becomes 1.
        clockAt(23, 30);
        SceneRenderer.scheduleNightMode(a);
        assertTrue(AppPrefs.getPrefs().getBoolean("night_active", false));
        assertEquals(1, armed(a, "belnovio.NIGHT")[1]);
        clockAt(12, 0);
        // The NIGHT broadcast re-evaluates the window at the current time. At noon that means
        // quiet hours end and the start at 23:00 is armed.
        new FeatureReceiver().onReceive(a, new Intent("belnovio.NIGHT"));
        assertFalse(AppPrefs.getPrefs().getBoolean("night_active", true));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, nm.getCurrentInterruptionFilter());
        assertEquals(23 * 60, armed(a, "belnovio.NIGHT")[0]);
        AppPrefs.getPrefs().edit().putInt("night_from", 13 * 60).putInt("night_to", 14 * 60).commit();
        // At 13:59:30 the time is still before the 14:00 end, so the window 13:00–14:00 counts as
        // open.
        clockAt(13, 59);
        SceneRenderer.scheduleNightMode(a);
        assertTrue(AppPrefs.getPrefs().getBoolean("night_active", false));
        // A start equal to the end gives an empty window. Night mode then turns off and no NIGHT
        // alarm is left armed.
        AppPrefs.getPrefs().edit().putInt("night_from", 14 * 60).commit();
        SceneRenderer.scheduleNightMode(a);
        assertFalse(AppPrefs.getPrefs().getBoolean("night_active", true));
        assertNull(armed(a, "belnovio.NIGHT"));
    }

    @Test
    public void talkingClockSaysTheTimeAndArmsTheHour() throws Exception {
        MainActivity a = Host.start();
        clockAt(21, 1);
        new ActionHandler(6).invoke(a);
        Host.idle();
        // Key 1, then the fifth entry, leads to the talking-clock menu.
        Host.press(a, KeyEvent.KEYCODE_1);
        Host.pick(a, 4);
        MenuScreen talk = (MenuScreen) Host.top(a);
        assertEquals("Говорящие часы", talk.title);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // Marks the empty locale as available in the shadow engine before its init is reported.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("", ""));
        // The engine is created when OK is pressed, and its init callback is fired here by hand.
        // The time is spoken only after that callback reports SUCCESS.
        shadowOf(SceneRenderer.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // 21:01 gives the singular "час" after "двадцать один" and the feminine "одна минута".
        assertEquals("Двадцать один час одна минута", shadowOf(SceneRenderer.tts).getLastSpokenText());
        Host.pick(a, 1);
        assertEquals("вкл.", talk.items.get(1).subtitle);
        // Switching the hourly talk on at 21:01 arms the next whole hour, 22:00, which is 1320
        // minutes.
        assertEquals(22 * 60, armed(a, "belnovio.HOUR")[0]);
    }

    @Test
    public void noSpeechEngineIsReported() throws Exception {
        MainActivity a = Host.start();
        MenuScreen talk = new MenuScreen(a, "Говорящие часы", null, false, 12, 23);
        a.openScreen(talk);
        Host.idle();
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // A failed init has to end in the "no speech synthesis" toast instead of speech.
        shadowOf(SceneRenderer.tts).getOnInitListener().onInit(TextToSpeech.ERROR);
        // Runs the main-looper tasks due within 1.5 s, so the toast is already shown when it is
        // checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("Нет синтеза речи на телефоне", a.toastText);
    }

    @Test
    public void hourlyTalkSpeaksOnlyByDayOutsideNightAndAlwaysRearms() throws Exception {
        MainActivity a = Host.start();
        AppPrefs.getPrefs().edit().putBoolean("talk_hourly", true).commit();
        a.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        clockAt(10, 0);
        new FeatureReceiver().onReceive(a, new Intent("belnovio.HOUR"));
        // The words for 10:00 end up in SceneRenderer.cachedDeviceId, which is what this test
        // reads.
        assertEquals("Десять часов", SceneRenderer.cachedDeviceId);
        assertEquals(11 * 60, armed(a, "belnovio.HOUR")[0]);
        // Cleared so that the null checks below show that nothing was spoken after this point.
        SceneRenderer.cachedDeviceId = null;
        clockAt(23, 0);
        new FeatureReceiver().onReceive(a, new Intent("belnovio.HOUR"));
        assertNull(SceneRenderer.cachedDeviceId);
        // At 23:00 nothing is spoken, yet the next hour, 00:00, is still armed for the next day.
        assertEquals(1, armed(a, "belnovio.HOUR")[1]);
        // When night_active is set, even 09:00 stays silent, but the HOUR broadcast is still
        // re-armed for 10:00.
        AppPrefs.getPrefs().edit().putBoolean("night_active", true).commit();
        clockAt(9, 0);
        new FeatureReceiver().onReceive(a, new Intent("belnovio.HOUR"));
        assertNull(SceneRenderer.cachedDeviceId);
        assertEquals(10 * 60, armed(a, "belnovio.HOUR")[0]);
    }

    @Test
    public void timeWordsAgreeInNumberAndGender() {
        clockAt(2, 22);
        // Two takes "часа" (2 to 4 take this form), and "двадцать две" is feminine to agree with
        // "минуты".
        assertEquals("Два часа двадцать две минуты", SceneRenderer.timeWords(true));
        clockAt(11, 14);
        // Eleven to fourteen take the genitive plural, "часов" and "минут", even though they end
        // in 1 to 4.
        assertEquals("Одиннадцать часов четырнадцать минут", SceneRenderer.timeWords(true));
        clockAt(0, 0);
        // Zero minutes are left out, and midnight reads "Ноль часов".
        assertEquals("Ноль часов", SceneRenderer.timeWords(true));
        clockAt(1, 45);
        // Passing false gives only the hour, so the 45 minutes are dropped.
        assertEquals("Один час", SceneRenderer.timeWords(false));
    }
}
