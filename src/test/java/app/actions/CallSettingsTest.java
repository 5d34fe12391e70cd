/*
 * The calls settings menu, speed dial, the blacklist, the missed-call
 * reminder, the SMS auto-reply settings and the dual-SIM defaults.
 */
package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.provider.CallLog;

import app.launcher.AppPrefs;
import app.launcher.OptionList;
import app.launcher.SceneRenderer;

import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;
import com.belnovio.launcher.core.FeatureReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test opens one settings screen, picks rows by their titles with DialerTest.choose, and
 * checks the preference or the screen that results.
 */
@RunWith(RobolectricTestRunner.class)
public class CallSettingsTest {

    @Test
    public void callsMenuTogglesAndOpensItsPages() throws Exception {
        MainActivity a = DialerTest.start();
        a.openScreen(new MenuScreen(a, "Вызовы", null, true, 4, 6));
        Host.idle();
        // Each choose here toggles a switch row in place, so the menu stays on top for the next
        // one.
        DialerTest.choose(a, "Ответ любой клавишей");
        DialerTest.choose(a, "Запись разговоров");
        assertTrue(AppPrefs.getBoolean2("any_key_answer", false));
        // call_record is read with a default of true, so this passes only on a stored false after
        // the toggle.
        assertFalse(AppPrefs.getBoolean2("call_record", true));
        // Row 0 is the any-key switch, whose subtitle now reads on.
        assertEquals("вкл.", ((OptionList) Host.top(a)).items.get(0).subtitle);
        DialerTest.choose(a, "Быстрый набор");
        assertTrue(Host.top(a) instanceof SpeedDialScreen);
        Host.press(a, android.view.KeyEvent.KEYCODE_BACK);
        DialerTest.choose(a, "Счётчики");
        assertTrue(Host.top(a) instanceof MaintenanceAction);
    }

    @Test
    public void blacklistAddsOnceAndShowsTheNumber() throws Exception {
        MainActivity a = DialerTest.start();
        SpeedDialScreen s = new SpeedDialScreen(a, "Чёрный список", SpeedDialScreen.MODE_OPTIONS);
        a.openScreen(s);
        Host.idle();
        // An empty blacklist shows one row; after one blocked number it shows three.
        assertEquals(1, s.items.size());
        s.blockNumber("+79161234567");
        assertTrue(SceneRenderer.isBlockedNumber("+79161234567"));
        assertEquals(3, s.items.size());
        // The same number typed with trunk 8 and separators matches +7 916 123-45-67, so it is
        // refused and the stored list keeps one entry.
        s.blockNumber("8 916 123-45-67");
        assertEquals("Уже в списке", a.toastText);
        assertEquals(1, SceneRenderer.loadBlocked().size());
    }

    @Test
    public void missedReminderRepeatsWhileSomethingIsUnseen() throws Exception {
        MainActivity a = DialerTest.start();
        CallLogTest.callEnded(a, "+79161234567", CallLog.Calls.MISSED_TYPE, 0);
        // missed_left counts the reminders still to fire; with one missed call unseen, a broadcast
        // lowers it by one.
        AppPrefs.getPrefs().edit().putInt("missed_left", 2).commit();
        new FeatureReceiver().onReceive(a, new Intent("belnovio.MISSED_REMIND"));
        assertEquals(1, AppPrefs.getPrefs().getInt("missed_left", 0));
        AlarmManager am = a.getSystemService(AlarmManager.class);
        // The next reminder is scheduled more than four minutes ahead.
        assertTrue(shadowOf(am).getNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + 4 * 60000L);
        // Once the log has been looked at, the chain stops.
        a.openScreen(new CallLogPage(3, a, null));
        new FeatureReceiver().onReceive(a, new Intent("belnovio.MISSED_REMIND"));
        assertEquals(0, AppPrefs.getPrefs().getInt("missed_left", 0));
    }

    @Test
    public void autoReplyAndSimDefaultsMenus() throws Exception {
        MainActivity a = DialerTest.start();
        a.openScreen(new MenuScreen(a, "Автоответ SMS", null, true, 4, 4));
        Host.idle();
        DialerTest.choose(a, "Автоответ");
        // Автоответ flips the autoreply_on preference, which is read here with a default of false.
        assertTrue(AppPrefs.getPrefs().getBoolean("autoreply_on", false));
        assertEquals("вкл.", ((OptionList) Host.top(a)).items.get(0).subtitle);
        a.openScreen(new MenuScreen(a, "Две SIM", null, true, 4, 7));
        Host.idle();
        OptionList sims = (OptionList) Host.top(a);
        // With no sim_calls stored, the calls row asks each time.
        assertEquals("SIM для звонков", sims.items.get(0).text);
        assertEquals("Спрашивать каждый раз", sims.items.get(0).subtitle);
        DialerTest.choose(a, "SIM для звонков");
        // Choosing the row opens a further screen over the list rather than toggling in place.
        assertFalse(Host.top(a) == sims);
    }
}
