/*
 * The licence screen "Лицензия" (as MainActivity.checkLicenseScreen builds it; in a run the
 * tamper gate always stands before it): a check the server refuses and a check without connection
 * both leave it in place with the reason shown; a Pro code the server refuses is not kept, whether
 * typed on the screen, in Сервис → Обновление or brought by a license_code intent. Сервис → "Лицензия": the status
 * and its recheck, refused and without connection.
 */
package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import app.launcher.AppPrefs;
import app.launcher.SceneRenderer;

import com.belnovio.launcher.GateTest;
import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Drives the licence UI by key presses on a MainActivity from GateTest.behindGate and checks what
 * each licence check leaves behind. The helpers follow one pattern: clear the toast, act, then
 * poll until a toast appears and the screen's checking flag drops, because the check ends
 * asynchronously. deadUrl gives a local address where nothing listens. Writing that address to the
 * license_url preference turns the next check into a no-connection case. Each test checks that the
 * screen or dialog stays on top, which message shows, and what SceneRenderer holds as reason and
 * code.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    /**
     * Empties the code field before opening, then idles the main looper so whatever opening queues
     * has run before the test reads the rows.
     */
    static LicenseScreen open(MainActivity a) {
        LicenseScreen s = new LicenseScreen(a, "Лицензия", null, false, 12);
        s.code = "";
        a.openScreen(s);
        Host.idle();
        return s;
    }

    /**
     * The toast is cleared first because the wait below ends as soon as toastText is non-null, and
     * a toast left from an earlier step would end it early. A missing row gives index -1 and fails
     * the assert with the row text as message.
     */
    static void select(MainActivity a, LicenseScreen s, String row) throws Exception {
        a.dismissToast(false);
        s.selectedIndex = GateTest.rows(s.items).indexOf(row);
        assertTrue(row, s.selectedIndex >= 0);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        GateTest.waitFor(() -> a.toastText != null && !s.checking);
    }

    public static String deadUrl() throws Exception {
        // Port 0 lets the system pick a free port. The socket closes when the try block exits, so
        // the returned URL names a local port with no listener, and a connection to it fails.
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
    }

    @Test
    public void licenceScreenStaysOnARefusalAndWithoutConnection() throws Exception {
        MainActivity a = GateTest.behindGate();
        LicenseScreen s = open(a);
        // The first row is the status row, and its subtitle is where each check's result is
        // written below.
        assertEquals(List.of("Демо-версия", "Запросить продление", "Ввести Pro-код", "Проверить связь", "Вызов 112",
                "Приложения по умолчанию", "Выйти из лаунчера", "Удалить лаунчер"), GateTest.rows(s.items));

        select(a, s, "Проверить связь");
        assertSame(s, Host.top(a));
        // Here the check comes back with reason trial_end. The describeStatus text for it shows in
        // both the toast and the status row, and verifyLicense still reports false.
        assertEquals("trial_end", SceneRenderer.getLicenseReason());
        assertEquals(LicenseScreen.describeStatus("trial_end"), a.toastText);
        assertEquals(LicenseScreen.describeStatus("trial_end"), s.items.get(0).subtitle);
        assertFalse(SceneRenderer.verifyLicense(a));

        // Neither the end-call key nor back leaves the licence screen.
        Host.press(a, KeyEvent.KEYCODE_ENDCALL);
        Host.press(a, KeyEvent.KEYCODE_BACK);
        assertSame(s, Host.top(a));

        // commit writes the preference synchronously, so the next check already uses the dead
        // address; selecting the status row also starts a check.
        AppPrefs.getPrefs().edit().putString("license_url", deadUrl()).commit();
        select(a, s, "Демо-версия");
        assertSame(s, Host.top(a));
        assertEquals("Нет связи с сервером. Включите интернет", a.toastText);
        assertEquals("Нет связи с сервером. Включите интернет", s.items.get(0).subtitle);
        assertFalse(SceneRenderer.verifyLicense(a));
    }

    @Test
    public void refusedProCodeIsNotKeptFromTheScreenOrAnIntent() throws Exception {
        MainActivity a = GateTest.behindGate();
        LicenseScreen s = open(a);
        s.selectedIndex = GateTest.rows(s.items).indexOf("Ввести Pro-код");
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        TextEntryPanel entry = (TextEntryPanel) Host.top(a);
        // KEYCODE_0 to KEYCODE_9 are consecutive, so adding the digit's value (c - '0') gives its
        // key code; for example '7' gives KEYCODE_0 + 7.
        for (char c : "1234567812345678".toCharArray()) Host.press(a, KeyEvent.KEYCODE_0 + (c - '0'));
        assertEquals("1234567812345678", entry.textState.getText());
        a.dismissToast(false);
        // MENU submits the typed code. The wait then watches the licence screen's checking flag,
        // not the entry panel's.
        Host.press(a, KeyEvent.KEYCODE_MENU);
        GateTest.waitFor(() -> a.toastText != null && !s.checking);
        assertSame(s, Host.top(a));
        assertEquals("Неверный код", a.toastText);
        // The refused code leaves the stored licence code empty.
        assertEquals("", SceneRenderer.getLicenseCode());

        // The same refusal, reached from the update menu: that menu stays on top and nothing is
        // stored.
        MenuScreen update = new MenuScreen(a, "Обновление", null, false, 12, 24);
        a.openScreen(update);
        update.selectedIndex = GateTest.rows(update.items).indexOf("Код полной версии");
        a.dismissToast(false);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        for (char c : "1111222233334444".toCharArray()) Host.press(a, KeyEvent.KEYCODE_0 + (c - '0'));
        Host.press(a, KeyEvent.KEYCODE_MENU);
        GateTest.waitFor(() -> "Неверный код".equals(a.toastText));
        assertSame(update, Host.top(a));
        assertEquals("", SceneRenderer.getLicenseCode());

        // A license_code extra on a new intent goes through the same check. After the refusal the
        // stack holds a single screen, a HelpMenu, and the code is still empty.
        a.onNewIntent(new Intent(Intent.ACTION_MAIN).putExtra("license_code", "8765432187654321"));
        GateTest.waitFor(() -> Host.top(a) instanceof HelpMenu);
        assertEquals("", SceneRenderer.getLicenseCode());
        assertEquals(1, a.screenStack.size());
    }

    @Test
    public void serviceLicenceStatusRecheckReportsRefusalAndNoConnection() throws Exception {
        MainActivity a = GateTest.behindGate();
        MenuScreen service = new MenuScreen(a, "Сервис", null, false, 12, MenuScreen.KIND_SERVICE);
        a.openScreen(service);
        service.selectedIndex = GateTest.rows(service.items).indexOf("Лицензия");
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        LicenseDialog d = (LicenseDialog) Host.top(a);
        // The dialog text starts with the not-valid status line, and the assert prints the full
        // text when it fails.
        assertTrue(d.text, d.text.startsWith("Лицензия: не действует\n"));
        assertEquals("Проверить", d.getActionLabel());

        a.dismissToast(false);
        Host.press(a, KeyEvent.KEYCODE_MENU);
        GateTest.waitFor(() -> a.toastText != null && !d.checking);
        // The recheck's refusal carries reason device, both in the toast and in SceneRenderer's
        // stored reason, and the dialog stays open.
        assertEquals("Лицензия не принята: device", a.toastText);
        assertEquals("device", SceneRenderer.getLicenseReason());
        assertSame(d, Host.top(a));

        AppPrefs.getPrefs().edit().putString("license_url", deadUrl()).commit();
        a.dismissToast(false);
        Host.press(a, KeyEvent.KEYCODE_MENU);
        GateTest.waitFor(() -> a.toastText != null && !d.checking);
        // The dialog's no-connection message is shorter than the licence screen's, and its status
        // text stays not-valid.
        assertEquals("Нет связи с сервером", a.toastText);
        assertTrue(d.text.startsWith("Лицензия: не действует\n"));
    }
}
