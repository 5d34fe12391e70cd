/*
 * The idle screen (LockScreen): its short keys, its long presses and the battery state
 * BatteryReceiver keeps on it.
 */
package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import app.launcher.AppPrefs;

import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IdleTest {

    /**
     * Runs both before and after each test, so a keypad lock left in these static fields never
     * carries into the next test.
     */
    @Before
    @After
    public void unlocked() {
        TelephonyMediaUtils.keypadLocked = false;
        TelephonyMediaUtils.unlockKeyMillis = 0L;
    }

    /**
     * Host.start, then waits for the licence check that onResume runs on its own thread: its
     * result (MainActivityTask 7) puts the gate back over whatever is open, so screens are opened
     * after it; then lets the start-up hint run out.
     */
    public static MainActivity start() throws Exception {
        MainActivity a = Host.start();
        // The reboot hint MainActivity posts 6 s after start shows for 6 s: let it run out.
        ShadowLooper.idleMainLooper(12100, TimeUnit.MILLISECONDS);
        a.dismissToast(false);
        return a;
    }

    /**
     * Same as start, with the idle screen opened on top.
     */
    public static MainActivity idle() throws Exception {
        MainActivity a = start();
        a.openScreen(a.getIdleScreen());
        Host.idle();
        return a;
    }

    /** Holds a key as Android delivers it: down, a long-press repeat, up. */
    public static void hold(MainActivity a, int code) {
        KeyEvent down = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0);
        a.dispatchKeyEvent(down);
        // The repeat at 600 ms, with repeat count 1 and FLAG_LONG_PRESS, is what makes the press
        // count as a long press; the key goes up at 700 ms.
        a.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, 600, 1, KeyEvent.FLAG_LONG_PRESS));
        a.dispatchKeyEvent(new KeyEvent(0, 700, KeyEvent.ACTION_UP, code, 0));
        Host.idle();
    }

    public static ShadowTelecomManager telecom(MainActivity a) {
        return Shadows.shadowOf(a.getSystemService(android.telecom.TelecomManager.class));
    }

    private static void back(MainActivity a) {
        // Pops every screen above the idle screen, so each key in a test starts from idle.
        a.popToScreen(a.getIdleScreen());
        Host.idle();
    }

    @Test
    public void idleKeysOpenMenuSmsContactsDialledCallsAndDialer() throws Exception {
        MainActivity a = idle();
        assertEquals("Меню", a.getIdleScreen().getActionLabel());
        Host.press(a, KeyEvent.KEYCODE_SOFT_LEFT);
        assertTrue(Host.top(a) instanceof GridMenuPage);
        back(a);
        Host.press(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(MenuScreen.KIND_SMS, ((MenuScreen) Host.top(a)).kind);
        back(a);
        Host.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(Host.top(a) instanceof ContactsScreen);
        back(a);
        Host.press(a, KeyEvent.KEYCODE_CALL);
        assertTrue(Host.top(a) instanceof CallLogPage);
        back(a);
        // A digit opens the dialer already holding that digit.
        Host.press(a, KeyEvent.KEYCODE_5);
        assertEquals("5", ((DialerSearchPage) Host.top(a)).input.toString());
        back(a);
        Host.press(a, KeyEvent.KEYCODE_STAR);
        assertEquals("*", ((DialerSearchPage) Host.top(a)).input.toString());
    }

    @Test
    public void longPressesDialPlusVoicemailAndSpeedDial() throws Exception {
        MainActivity a = idle();
        // Holding 0 opens the dialer with "+".
        hold(a, KeyEvent.KEYCODE_0);
        assertEquals("+", ((DialerSearchPage) Host.top(a)).input.toString());
        back(a);

        hold(a, KeyEvent.KEYCODE_3);
        // An empty speed-dial slot only shows a toast; once the slot has a number, the same hold
        // places the call.
        assertEquals("Клавиша 3 не назначена", a.toastText);
        a.dismissToast(false);
        AppPrefs.setSpeedDialSlot(3, "+79001234567");
        hold(a, KeyEvent.KEYCODE_3);
        assertEquals("+79001234567", telecom(a).getLastOutgoingCall().address.getSchemeSpecificPart());

        hold(a, KeyEvent.KEYCODE_1);
        assertEquals("Голосовая почта не задана", a.toastText);
        a.dismissToast(false);
        AppPrefs.putString2("voicemail", "0600");
        hold(a, KeyEvent.KEYCODE_1);
        assertEquals("0600", telecom(a).getLastOutgoingCall().address.getSchemeSpecificPart());

        // Holding # shows the volume overlay labelled Профиль and leaves the idle screen on top.
        hold(a, KeyEvent.KEYCODE_POUND);
        assertEquals("Профиль", a.volumeOverlay.label);
        assertSame(a.getIdleScreen(), Host.top(a));
    }

    @Test
    public void codesTypedOnIdleShowImeiOrSendUssd() throws Exception {
        MainActivity a = idle();
        // Types *#06# and presses CALL, which opens the IMEI screen.
        for (int code : new int[]{KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_POUND, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_POUND, KeyEvent.KEYCODE_CALL}) {
            Host.press(a, code);
        }
        assertEquals("IMEI", Host.top(a).getHeaderTitle());
        back(a);
        for (int code : new int[]{KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_POUND, KeyEvent.KEYCODE_CALL}) {
            Host.press(a, code);
        }
        assertEquals("Запрос\n*100#", a.toastText);
        // The USSD code is sent as a request, so no call is placed.
        assertTrue(telecom(a).getAllOutgoingCalls().isEmpty());
    }

    @Test
    public void batteryReadingSetsFooterAndWarnsOnceWhenLowAndOnCharging() throws Exception {
        MainActivity a = idle();
        LockScreen s = a.getIdleScreen();
        // Level 14 of scale 100 with status 3, the platform's discharging value.
        a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 14).putExtra("scale", 100).putExtra("status", 3));
        Host.idle();
        assertEquals("14%", s.getHeaderLeft());
        assertEquals(1, s.baseWidth);
        assertEquals("Батарея разряжена", a.toastText);
        a.dismissToast(false);
        a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10).putExtra("scale", 100).putExtra("status", 3));
        Host.idle();
        // A second low reading at 10% gives no new warning.
        assertNull(a.toastText);
        // Status 2, the platform's charging value, adds "+" to the level and shows a charging
        // toast.
        a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10).putExtra("scale", 100).putExtra("status", 2));
        Host.idle();
        assertEquals("10%+", s.getHeaderLeft());
        assertEquals("Зарядка", a.toastText);
    }
}
