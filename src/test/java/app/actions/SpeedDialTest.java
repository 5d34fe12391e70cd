/*
 * Speed dial (SpeedDialScreen in speed-dial mode) from Вызовы → Быстрый набор: key 1 edits
 * the voicemail number, keys 2–9 take a typed number or are cleared, and holding the key on idle
 * dials what the screen stored.
 */
package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.calls.ContactsProvider;
import app.launcher.AppPrefs;

import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeedDialTest {

    @Test
    public void keysAreSetClearedAndDialledByHoldingThem() throws Exception {
        MainActivity a = IdleTest.start();
        ContactsProvider.addContact(a, "Иван Петров", "89161234567");
        a.openScreen(new MenuScreen(a, "Вызовы", null, true, 4, 6));
        Host.idle();
        DialerTest.choose(a, "Быстрый набор");
        SpeedDialScreen s = (SpeedDialScreen) Host.top(a);
        assertEquals(9, s.items.size());
        assertEquals("не задан", s.items.get(0).subtitle);
        assertEquals("4  пусто", s.items.get(3).title);

        // Key 4: type a number; the row shows the contact it belongs to.
        s.selectedIndex = 3;
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        DialerTest.choose(a, "Ввести номер");
        assertTrue(Host.top(a) instanceof TextEntryPanel);
        DialerTest.type(a, "89161234567");
        Host.press(a, KeyEvent.KEYCODE_MENU);
        assertEquals("89161234567", AppPrefs.getSpeedDialNumber(4));
        assertEquals("Назначено", a.toastText);
        assertTrue(Host.top(a) == s);
        assertEquals("4  Иван Петров", s.items.get(3).title);

        // Key 1: the voicemail number.
        a.dismissToast(false);
        s.selectedIndex = 0;
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        DialerTest.type(a, "0600");
        Host.press(a, KeyEvent.KEYCODE_MENU);
        assertEquals("0600", AppPrefs.getStringOr("voicemail", ""));
        assertTrue(Host.top(a) == s);

        // Holding 4 on idle dials the stored number.
        a.openScreen(a.getIdleScreen());
        Host.idle();
        IdleTest.hold(a, KeyEvent.KEYCODE_4);
        assertEquals("89161234567", IdleTest.telecom(a).getLastOutgoingCall().address.getSchemeSpecificPart());

        // Clearing the key empties it again.
        a.openScreen(s);
        Host.idle();
        s.selectedIndex = 3;
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        DialerTest.choose(a, "Очистить");
        assertNull(AppPrefs.getSpeedDialNumber(4));
        assertEquals("4  пусто", s.items.get(3).title);
    }
}
