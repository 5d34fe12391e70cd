/*
 * The dialer with its contact search, outgoing call placement (hidden ID, the
 * stored SIM), USSD and service codes, and the network-service codes, each placed through telecom.
 */
package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.view.KeyEvent;

import app.calls.ContactsProvider;
import app.launcher.AppPrefs;
import app.launcher.BaseKeyHandler;
import app.launcher.OptionList;
import app.launcher.ScrollingTextElement;

import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelecomManager;

@RunWith(RobolectricTestRunner.class)
public class DialerTest {

    /**
     * Host.start, then waits for the licence check the start runs on a thread: its result puts the
     * gate back over the whole stack, so screens are opened only once it has landed.
     */
    public static MainActivity start() throws Exception {
        return Host.start();
    }

    public static ShadowTelecomManager telecom() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelecomManager.class));
    }

    /** Presses digits, * and # given as text. */
    public static void type(MainActivity a, String keys) {
        a.dismissToast(false);
        for (char c : keys.toCharArray()) {
            Host.press(a, c == '*' ? KeyEvent.KEYCODE_STAR : c == '#' ? KeyEvent.KEYCODE_POUND : KeyEvent.KEYCODE_0 + (c - '0'));
        }
    }

    /** Moves an options list to the row titled text and presses OK on it (after any toast has gone). */
    public static void choose(MainActivity a, String text) {
        a.dismissToast(false);
        OptionList list = (OptionList) Host.top(a);
        for (int i = 0; i < list.items.size(); i++) {
            if (list.items.get(i).text.equals(text)) {
                list.selectedIndex = i;
                Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void dialerFindsContactByDigitsAndDialsIt() throws Exception {
        MainActivity a = start();
        ContactsProvider.addContact(a, "Иван Петров", "+7 916 123-45-67");
        ContactsProvider.addContact(a, "Анна", "+7 903 555-00-11");
        BaseKeyHandler bottom = Host.top(a);
        a.openScreen(new DialerSearchPage(a, ""));
        type(a, "91612");
        DialerSearchPage d = (DialerSearchPage) Host.top(a);
        assertEquals("91612", d.input.toString());
        assertEquals(1, d.matches.size());
        assertEquals("Иван Петров", ((app.calls.ContactItem) d.matches.get(0)).name);
        Host.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, d.selectedIndex);
        Host.press(a, KeyEvent.KEYCODE_CALL);
        assertEquals("+7 916 123-45-67", telecom().getLastOutgoingCall().address.getSchemeSpecificPart());
        assertTrue(Host.top(a) == bottom);
        // Typed with the trunk 8, Анна's second number is the one found and dialled.
        ContentValues second = new ContentValues();
        second.put("raw_contact_id", 2); // Анна, the second contact added
        second.put("mimetype", "vnd.android.cursor.item/phone_v2");
        second.put("data1", "+7 926 700-00-11");
        a.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, second);
        ContactsProvider.cachedContacts = null;
        a.openScreen(new DialerSearchPage(a, ""));
        type(a, "8926700");
        Host.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        Host.press(a, KeyEvent.KEYCODE_CALL);
        assertEquals("+7 926 700-00-11", telecom().getLastOutgoingCall().address.getSchemeSpecificPart());
        // A later word of the name is found by its keys too.
        ContactsProvider.addContact(a, "Кабинет 214", "+7 495 100-00-00");
        ContactsProvider.cachedContacts = null;
        a.openScreen(new DialerSearchPage(a, ""));
        type(a, "214");
        assertEquals("Кабинет 214", ((app.calls.ContactItem) ((DialerSearchPage) Host.top(a)).matches.get(0)).name);
    }

    @Test
    public void dialerKeysStarCycleClearAndOptions() throws Exception {
        MainActivity a = start();
        BaseKeyHandler bottom = Host.top(a);
        a.openScreen(new DialerSearchPage(a, "12"));
        DialerSearchPage d = (DialerSearchPage) Host.top(a);
        // * within a second cycles * + p w; a code disables the contact search.
        type(a, "***");
        assertEquals("12p", d.input.toString());
        assertTrue(d.matches.isEmpty());
        Host.press(a, KeyEvent.KEYCODE_MENU);
        assertEquals("Опции", ((OptionList) Host.top(a)).title);
        Host.press(a, KeyEvent.KEYCODE_BACK);
        // CLEAR erases; the last character closes the dialer.
        for (int i = 0; i < 3; i++) {
            Host.press(a, KeyEvent.KEYCODE_DEL);
        }
        assertTrue(Host.top(a) == bottom);
        // An empty number dials nothing.
        a.openScreen(new DialerSearchPage(a, ""));
        ((DialerSearchPage) Host.top(a)).dial();
        assertTrue(telecom().getAllOutgoingCalls().isEmpty());
    }

    @Test
    public void outgoingCallHidesIdOnlyForNumbers() throws Exception {
        MainActivity a = start();
        AppPrefs.getPrefs().edit().putBoolean("hide_id", true).commit();
        TelephonyMediaUtils.checkCallPermission(a, " 89161234567 ");
        assertEquals("#31#89161234567", telecom().getLastOutgoingCall().address.getSchemeSpecificPart());
        // A stored SIM with no such account leaves the choice to telecom.
        AppPrefs.getPrefs().edit().putInt("sim_calls", 1).commit();
        TelephonyMediaUtils.checkCallPermission(a, "*#30#");
        assertEquals("*#30#", telecom().getLastOutgoingCall().address.getSchemeSpecificPart());
        assertFalse(telecom().getLastOutgoingCall().extras.containsKey(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
        assertFalse(format.PhoneUtilsKt.placeCall2(a, "  "));
        assertEquals(2, telecom().getAllOutgoingCalls().size());
    }

    @Test
    public void serviceCodes() throws Exception {
        MainActivity a = start();
        TelephonyMediaUtils.handleDialCode(a, "*#06#");
        assertEquals("IMEI", ((ScrollingTextElement) Host.top(a)).label);
        // A USSD code is sent as a request, not dialled.
        TelephonyMediaUtils.handleDialCode(a, "*100#");
        assertEquals("Запрос\n*100#", a.toastText);
        // Anything else with * or # is dialled.
        TelephonyMediaUtils.handleDialCode(a, "*100*1#2");
        assertEquals("*100*1#2", telecom().getLastOutgoingCall().address.getSchemeSpecificPart());
        assertEquals(1, telecom().getAllOutgoingCalls().size());
    }

    @Test
    public void networkServicesPlaceTheirCodes() throws Exception {
        MainActivity a = start();
        a.openScreen(new MenuScreen(a, "Услуги сети", null, true, 4, 14));
        Host.idle();
        choose(a, "Ожидание вызова");
        choose(a, "Включить");
        assertEquals("*43#", telecom().getLastOutgoingCall().address.getSchemeSpecificPart());
        assertEquals("Услуги сети", ((OptionList) Host.top(a)).title);
        choose(a, "Скрыть мой номер");
        assertTrue(AppPrefs.getPrefs().getBoolean("hide_id", false));
        assertEquals("вкл.", ((OptionList) Host.top(a)).items.get(2).subtitle);
        choose(a, "Переадресация");
        choose(a, "Если занят");
        choose(a, "Выключить");
        assertEquals("##67#", telecom().getLastOutgoingCall().address.getSchemeSpecificPart());
        choose(a, "Нет ответа");
        choose(a, "Включить на номер");
        type(a, "89160000000");
        Host.press(a, KeyEvent.KEYCODE_CALL);
        assertEquals("**61*89160000000#", telecom().getLastOutgoingCall().address.getSchemeSpecificPart());
    }
}
