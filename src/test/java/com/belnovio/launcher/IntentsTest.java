/*
 * The process and activity entry points: what App sets up at start (75), the intents and extras
 * MainActivity handles (84) and the broadcasts it registers for at run time (85).
 */
package com.belnovio.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.Uri;
import android.os.*;
import android.view.KeyEvent;
import app.actions.*;
import app.launcher.*;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class IntentsTest {

    static MainActivity start() throws Exception {
        // Delegates to MusicTest.start, so each test here starts the same way as the music tests.
        return app.actions.MusicTest.start();
    }

    @Test
    public void appSetsUpPrefsLanguageFontKeysAndCrashReporter() throws Exception {
        Host.start();
        App app = (App) RuntimeEnvironment.getApplication();
        // App.instance must be the very application object Robolectric created.
        assertSame(app, App.instance);
        AppPrefs.getPrefs().edit().putString("probe", "1").commit();
        // What AppPrefs writes must be readable from device-protected storage under the prefs name
        // used here, so the prefs can be read before the user unlocks.
        assertEquals("1", app.createDeviceProtectedStorageContext().getSharedPreferences("belnovio", 0).getString("probe", null));
        assertNotNull(ThemePalette.font);
        // MENU maps to the left soft key and KEYCODE_5 to D5.
        assertEquals(KeyCode.SOFT_L, KeyMap.keyFor(KeyEvent.KEYCODE_MENU));
        assertEquals(KeyCode.D5, KeyMap.keyFor(KeyEvent.KEYCODE_5));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);
    }

    @Test
    public void mainActivityOpensTheScreenEachIntentAsksFor() throws Exception {
        MainActivity a = start();
        // The stack size at start is the level that RED_KEY, an empty DIAL and a game launch
        // return to.
        int base = a.screenStack.size();
        a.onNewIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:555")));
        // The number in the tel: URI is taken as the dialer's input.
        assertEquals("555", ((DialerSearchPage) Host.top(a)).input.toString());
        a.onNewIntent(new Intent("com.belnovio.launcher.RED_KEY"));
        assertEquals(base, a.screenStack.size());
        a.onNewIntent(new Intent(Intent.ACTION_DIAL));
        // A DIAL intent with no number opens nothing.
        assertEquals(base, a.screenStack.size());
        a.onNewIntent(new Intent(Intent.ACTION_CALL_BUTTON));
        a.onNewIntent(new Intent(Intent.ACTION_CALL_BUTTON));
        // Two CALL_BUTTON intents add just one dialer page, with empty input.
        assertEquals(base + 1, a.screenStack.size());
        assertEquals("", ((DialerSearchPage) Host.top(a)).input.toString());

        a.onNewIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:555?body=x")).putExtra("sms_body", "Привет"));
        SmsComposer sms = (SmsComposer) Host.top(a);
        assertEquals("555", sms.address);
        // The address comes from the URI without its query, while the text comes from the sms_body
        // extra rather than body=x.
        assertEquals("Привет", sms.textState.text.toString());
        a.onNewIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "ссылка"));
        // ACTION_SEND has no recipient: the address is empty and EXTRA_TEXT becomes the message.
        assertEquals("", ((SmsComposer) Host.top(a)).address);
        assertEquals("ссылка", ((SmsComposer) Host.top(a)).textState.text.toString());

        a.onNewIntent(new Intent("com.belnovio.launcher.MUSIC"));
        a.onNewIntent(new Intent("com.belnovio.launcher.MUSIC"));
        assertTrue(Host.top(a) instanceof MusicPlayerPage);
        // A second MUSIC intent does not stack a second player: the screen below the top one is
        // not a MusicPlayerPage.
        assertFalse(a.screenStack.get(a.screenStack.size() - 2) instanceof MusicPlayerPage);

        Intent alarm = new Intent("com.belnovio.launcher.ALARM").putExtra("kind", "remind");
        a.onNewIntent(alarm);
        assertTrue(Host.top(a) instanceof AlarmScreen);
        int withAlarm = a.screenStack.size();
        a.onNewIntent(alarm);
        // The same ALARM intent delivered again does not push a second AlarmScreen.
        assertEquals(withAlarm, a.screenStack.size());

        TelephonyMediaUtils.keypadLocked = true;
        a.onNewIntent(new Intent(Intent.ACTION_MAIN).putExtra("game", "snake"));
        assertFalse(TelephonyMediaUtils.keypadLocked);
        // A MAIN intent carrying the "game" extra unlocks the keypad and returns the stack to its
        // base size.
        assertEquals(base, a.screenStack.size());
    }

    @Test
    public void openMediaReturnsToTheCallingAppOnBack() throws Exception {
        MainActivity a = start();
        // Installs a fake app so that its component can be started when BACK is pressed.
        app.actions.AppsTest.install("com.example.files", "Файлы", 0, true);
        ComponentName cn = new ComponentName("com.example.files", "com.example.files.Main");

        a.onNewIntent(new Intent("com.belnovio.launcher.OPEN_MEDIA").putExtra("kind", "music").putExtra("back_to", "com.example.files"));
        assertTrue(Host.top(a) instanceof MusicPlayerPage);
        assertEquals("com.example.files", a.backTarget);
        Host.press(a, KeyEvent.KEYCODE_BACK);
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(cn, back.getComponent());
        // BACK starts the back_to package's component and clears backTarget, so the return happens
        // only once.
        assertEquals(null, a.backTarget);
    }

    @Test
    public void runtimeBroadcastsLockOnScreenOffTrackUsbAndSayGoodbye() throws Exception {
        MainActivity a = start();
        // The keypad lock is static and outlives the test, so the finally block clears it whatever
        // fails.
        try {
            a.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
            Host.idle();
            assertTrue(UsbMode.usbConnected);
            a.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE"));
            Host.idle();
            // A USB_STATE broadcast without the "connected" extra counts as disconnected.
            assertFalse(UsbMode.usbConnected);

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            TelephonyMediaUtils.keypadLocked = false;
            a.lastKeyMillis = SystemClock.elapsedRealtime();
            a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            Host.idle();
            // A key pressed just now keeps the screen-off broadcast from locking the keypad.
            assertFalse(TelephonyMediaUtils.keypadLocked);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            a.lastKeyMillis = SystemClock.elapsedRealtime() - 60000L;
            a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            Host.idle();
            // With the last key 60 s ago, the same broadcast locks it.
            assertTrue(TelephonyMediaUtils.keypadLocked);
            a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            Host.idle();
            // Screen-on resets lastKeyMillis to the current time.
            assertEquals(SystemClock.elapsedRealtime(), a.lastKeyMillis);

            a.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
            Host.idle();
            // The shutdown broadcast shows the GoodbyeScreen.
            assertTrue(Host.top(a) instanceof GoodbyeScreen);
        } finally {
            TelephonyMediaUtils.keypadLocked = false;
        }
    }
}
