/*
 * The keypad lock without a PIN as MainActivity.handleKey applies it: how it is set, the
 * two-key unlock, the report after many locked presses, and the emergency number typed while
 * locked.
 */
package com.belnovio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import app.actions.ActionMenu;
import app.actions.GridMenuPage;
import app.actions.IdleTest;
import app.actions.MenuScreen;
import app.actions.TelephonyMediaUtils;
import app.launcher.AppPrefs;
import app.launcher.Diagnostics;
import app.launcher.ReportManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTelecomManager;

@RunWith(RobolectricTestRunner.class)
public class KeypadLockTest {

    /**
     * Runs both before and after each test because keypadLocked and unlockKeyMillis are static, so
     * a lock or a half-done unlock left by one test would otherwise carry into the next test run
     * in the same JVM.
     */
    @Before
    @After
    public void unlocked() {
        TelephonyMediaUtils.keypadLocked = false;
        // Zero puts the last unlock key far more than 2.5 s in the past, so no earlier key press
        // can complete a two-key unlock.
        TelephonyMediaUtils.unlockKeyMillis = 0L;
    }

    /**
     * A long press of * locks. While locked, the action label reads Разблок. and other keys only
     * give a hint. The left soft key followed by * unlocks.
     */
    @Test
    public void holdStarLocksKeysGiveHintsAndMenuThenStarUnlocks() throws Exception {
        MainActivity a = IdleTest.idle();
        IdleTest.hold(a, KeyEvent.KEYCODE_STAR);
        assertTrue(TelephonyMediaUtils.keypadLocked);
        assertEquals("Разблок.", a.getIdleScreen().getActionLabel());
        // The locked press must not act: the idle screen stays on top and the only effect is the
        // hint toast.
        Host.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertSame(a.getIdleScreen(), Host.top(a));
        assertEquals("Нажмите «Разблок.», затем *", a.toastText);
        // The left soft key is the Разблок. action and the first of the pair, so the toast now
        // asks for *.
        Host.press(a, KeyEvent.KEYCODE_SOFT_LEFT);
        assertEquals("Теперь нажмите *", a.toastText);
        Host.press(a, KeyEvent.KEYCODE_STAR);
        assertFalse(TelephonyMediaUtils.keypadLocked);
        assertEquals("Разблокировано", a.toastText);
    }

    @Test
    public void unlockNeedsBothKeysWithinTwoAndAHalfSecondsEitherOrder() throws Exception {
        MainActivity a = IdleTest.idle();
        // Screen off long after the last key: lock_screen_off (default on) locks.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(40));
        // The receiver is called directly with a SCREEN_OFF intent. Host.idle then runs whatever
        // it posted to the main looper before the lock is checked.
        a.screenOffReceiver.onReceive(a, new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle();
        assertTrue(TelephonyMediaUtils.keypadLocked);
        // While locked, OK counts as the Разблок. key, and its time is kept in unlockKeyMillis.
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // 2.6 s pass before * (the rule reads System.currentTimeMillis, which the shadow clock does not move).
        TelephonyMediaUtils.unlockKeyMillis -= 2600L;
        Host.press(a, KeyEvent.KEYCODE_STAR);
        // The pair is 2600 ms old, which is over the 2500 ms limit, so * does not unlock. It
        // becomes the first key of a new pair, and the toast asks for Разблок.
        assertTrue(TelephonyMediaUtils.keypadLocked);
        assertEquals("Теперь нажмите «Разблок.»", a.toastText);
        // In the * first order the idle screen's lastUpdate holds the time of *. Ageing it by 2600
        // ms makes the right soft key start a fresh pair again.
        a.getIdleScreen().lastUpdate -= 2600L;
        Host.press(a, KeyEvent.KEYCODE_SOFT_RIGHT);
        assertEquals("Теперь нажмите *", a.toastText);
        // The soft key press is aged past the limit again, so this * also fails and starts a new
        // pair.
        TelephonyMediaUtils.unlockKeyMillis -= 2600L;
        Host.press(a, KeyEvent.KEYCODE_STAR);
        assertTrue(TelephonyMediaUtils.keypadLocked);
        // At 2400 ms the pair is inside the 2500 ms limit, so * then Разблок. unlocks. Both orders
        // are shown to work.
        a.getIdleScreen().lastUpdate -= 2400L;
        Host.press(a, KeyEvent.KEYCODE_SOFT_RIGHT);
        assertFalse(TelephonyMediaUtils.keypadLocked);
    }

    @Test
    public void screenOffLocksOnlyLongAfterAKeyAndWithTheSettingOrAPin() throws Exception {
        MainActivity a = IdleTest.idle();
        // After 40 s the left key is pressed just before screen-off, so the screen turns off
        // shortly after a key and must not lock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(40));
        Host.press(a, KeyEvent.KEYCODE_DPAD_LEFT);
        a.screenOffReceiver.onReceive(a, new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(TelephonyMediaUtils.keypadLocked);
        a.openScreen(new ActionMenu(a));
        // One step down and OK in ActionMenu turns lock_screen_off off, as the next assertion
        // confirms.
        Host.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(AppPrefs.getBoolean2("lock_screen_off", true));
        // This time the screen turns off long after the last key, but with the setting off it
        // still does not lock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(40));
        a.screenOffReceiver.onReceive(a, new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(TelephonyMediaUtils.keypadLocked);
        // Turning pin_on on makes screen-off lock even though lock_screen_off is still false.
        AppPrefs.getPrefs().edit().putBoolean("pin_on", true).putString("pin_hash", "00").commit();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(40));
        a.screenOffReceiver.onReceive(a, new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(TelephonyMediaUtils.keypadLocked);
        // With a PIN the next start is locked too.
        TelephonyMediaUtils.keypadLocked = false;
        // keypadLocked was cleared just before, so a true value afterwards can only come from
        // building and starting a fresh MainActivity.
        org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(TelephonyMediaUtils.keypadLocked);
    }

    @Test
    public void eightLockedPressesWithinThirtySecondsSaveOneLockReport() throws Exception {
        MainActivity a = IdleTest.idle();
        // The Diagnostics counters are static, so they are zeroed to keep earlier tests in this
        // JVM from affecting whether the report is saved.
        Diagnostics.sentCount = 0;
        Diagnostics.lastSentMillis = 0L;
        Diagnostics.firstSeenMillis = 0L;
        IdleTest.hold(a, KeyEvent.KEYCODE_STAR);
        // Sixteen presses are twice the eight that trigger a report. Expecting exactly one lock
        // report shows the second eight add none.
        for (int i = 0; i < 16; i++) {
            Host.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        int lockReports = 0;
        // Each report file is UTF-8 JSON, and only files whose kind is lock are counted.
        for (File f : ReportManager.getReportDir(a).listFiles()) {
            lockReports += new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8")).getString("kind").equals("lock") ? 1 : 0;
        }
        assertEquals(1, lockReports);
    }

    @Test
    public void autolockChosenInLockSettingsLocksTheIdleScreen() throws Exception {
        MainActivity a = IdleTest.idle();
        // Key 6 on this settings menu opens the lock settings, an ActionMenu whose first item is
        // the autolock choice and starts as Выкл.
        a.openScreen(new MenuScreen(a, "Настройки", null, true, 4, 19));
        Host.idle();
        Host.press(a, KeyEvent.KEYCODE_6);
        ActionMenu lock = (ActionMenu) Host.top(a);
        assertEquals("Выкл.", lock.items.get(0).subtitle);
        // OK opens the choice, down moves to the next option, and OK picks it. The lock menu is
        // top again with autolock stored as 10 s.
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Host.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertSame(lock, Host.top(a));
        assertEquals(10, AppPrefs.getAutolock());
        assertEquals("10 с", lock.items.get(0).subtitle);
        a.popToScreen(a.getIdleScreen());
        // The autolock timer runs on the main looper: it has not fired at 9 s, and by 11 s in
        // total it has locked.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertFalse(TelephonyMediaUtils.keypadLocked);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(TelephonyMediaUtils.keypadLocked);
    }

    @Test
    public void menuThenStarWithinOneAndAHalfSecondsLocks() throws Exception {
        MainActivity a = IdleTest.idle();
        // The left soft key opens the GridMenuPage. * follows at once, well inside 1.5 s, so the
        // pair locks.
        Host.press(a, KeyEvent.KEYCODE_SOFT_LEFT);
        assertTrue(Host.top(a) instanceof GridMenuPage);
        Host.press(a, KeyEvent.KEYCODE_STAR);
        assertTrue(TelephonyMediaUtils.keypadLocked);
        assertEquals("Клавиатура заблокирована", a.toastText);
    }

    @Test
    public void emergencyNumberTypedWhileLockedIsDialledByCall() throws Exception {
        MainActivity a = IdleTest.idle();
        IdleTest.hold(a, KeyEvent.KEYCODE_STAR);
        ShadowTelecomManager telecom = Shadows.shadowOf(a.getSystemService(android.telecom.TelecomManager.class));
        // While locked the digits are still collected. 555 followed by CALL places no outgoing
        // call.
        for (int code : new int[]{KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_5}) {
            Host.press(a, code);
        }
        Host.press(a, KeyEvent.KEYCODE_CALL);
        assertTrue(telecom.getAllOutgoingCalls().isEmpty());
        for (int code : new int[]{KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2}) {
            Host.press(a, code);
        }
        // After 9, 1, 1, 2 the toast offers 112, the number at the end of what was typed, and asks
        // for CALL.
        assertEquals("112\nНажмите вызов", a.toastText);
        Host.press(a, KeyEvent.KEYCODE_CALL);
        // CALL dials tel:112 while the keypad stays locked, and the idle screen's typed text is
        // emptied afterwards.
        assertEquals("tel:112", telecom.getOnlyOutgoingCall().address.toString());
        assertTrue(TelephonyMediaUtils.keypadLocked);
        assertEquals(0, a.getIdleScreen().textBuilder.length());
    }
}
