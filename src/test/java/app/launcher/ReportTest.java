/*
 * Error-report consent and reporting: the "Отчёты" prompt stores the answer and cannot be
 * left with END or CLEAR; reports made before consent (an unassigned key, a call that had not
 * started 12 s after dialling) wait on disk and go out from Сервис → "Отправить отчёт" only with
 * consent, staying on disk while the server can't be reached; a "no" stops new reports being written.
 */
package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import app.actions.ConfirmDialog;
import app.actions.HelpMenu;
import app.actions.LicenseTest;
import app.actions.MenuScreen;

import com.belnovio.launcher.GateTest;
import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * Pushes the consent dialog and drains the main looper, so the dialog is on top before any key
     * is pressed. It returns the dialog so a test can check by identity that the same dialog is
     * still showing.
     */
    static ConfirmDialog askConsent(MainActivity a) {
        ConfirmDialog d = new ConfirmDialog(a, "Отчёты", "Помогите улучшить лаунчер", true);
        a.openScreen(d);
        Host.idle();
        return d;
    }

    /**
     * File.listFiles gives entries in no fixed order, so the tests only count them and read index
     * 0 only when exactly one file exists.
     */
    static File[] reports(MainActivity a) {
        return ReportManager.getReportDir(a).listFiles();
    }

    /**
     * Clears the toast first, so a later check of a.toastText sees only what this press produced.
     * The row is found by its text rather than its position; indexOf gives -1 for a missing row.
     */
    static void select(MainActivity a, MenuScreen m, String row) {
        a.dismissToast(false);
        m.selectedIndex = GateTest.rows(m.items).indexOf(row);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    @Test
    public void consentPromptStoresTheAnswerAndCannotBeLeftOtherwise() throws Exception {
        // The gate's HelpMenu is on top at this point, and it is what the dialog must return to.
        MainActivity a = GateTest.behindGate();
        ConfirmDialog d = askConsent(a);
        // ENDCALL and DEL are both pressed, yet the dialog stays on top and the consent stays
        // null, meaning unanswered.
        Host.press(a, KeyEvent.KEYCODE_ENDCALL);
        Host.press(a, KeyEvent.KEYCODE_DEL);
        assertSame(d, Host.top(a));
        assertEquals(null, ReportManager.getReportConsent());
        // The MENU key (KeyMap maps it to SOFT_L) stores TRUE and closes the dialog down to the
        // gate menu.
        Host.press(a, KeyEvent.KEYCODE_MENU);
        assertEquals(Boolean.TRUE, ReportManager.getReportConsent());
        assertTrue(Host.top(a) instanceof HelpMenu);
        askConsent(a);
        // A second prompt answered with BACK overwrites the stored answer with FALSE.
        Host.press(a, KeyEvent.KEYCODE_BACK);
        assertEquals(Boolean.FALSE, ReportManager.getReportConsent());
        assertTrue(Host.top(a) instanceof HelpMenu);
    }

    @Test
    public void reportsWaitForConsentAndLeaveOnlyWhenTheServerAnswers() throws Exception {
        MainActivity a = GateTest.behindGate();
        // F5 is pressed with no action behind it, and it leaves one report whose JSON has kind
        // "key".
        Host.press(a, KeyEvent.KEYCODE_F5);
        assertEquals(1, reports(a).length);
        assertTrue(new String(Files.readAllBytes(reports(a)[0].toPath()), "UTF-8").contains("\"kind\":\"key\""));
        ((HelpMenu) Host.top(a)).selectedIndex = 1;
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertEquals(2, reports(a).length);

        MenuScreen service = new MenuScreen(a, "Сервис", null, false, 12, MenuScreen.KIND_SERVICE);
        a.openScreen(service);
        // Without consent, sending is refused with a toast and nothing is removed.
        select(a, service, "Отправить отчёт");
        assertEquals("Включите «Отчёты об ошибках»", a.toastText);
        // Toggling this row switches consent on, and its subtitle shows "вкл.".
        select(a, service, "Отчёты об ошибках");
        assertEquals("вкл.", service.items.get(GateTest.rows(service.items).indexOf("Отчёты об ошибках")).subtitle);

        String server = AppPrefs.getStringOr("license_url", "");
        AppPrefs.getPrefs().edit().putString("license_url", LicenseTest.deadUrl()).commit();
        select(a, service, "Отправить отчёт");
        // The send runs off the main thread, so waitFor drains the looper until its toast appears.
        // The toast text is the same whether or not the send got through.
        GateTest.waitFor(() -> "Отправлено, если есть связь".equals(a.toastText));
        // The count goes from 2 to 3, so the two waiting reports stay on disk and none is deleted
        // by the failed send.
        assertEquals(3, reports(a).length);

        AppPrefs.getPrefs().edit().putString("license_url", server).commit();
        select(a, service, "Отправить отчёт");
        GateTest.waitFor(() -> "Отправлено, если есть связь".equals(a.toastText));
        // Once the server answers, the directory is emptied and diag_sent holds a non-zero value.
        assertEquals(0, reports(a).length);
        assertNotEquals(0L, AppPrefs.getPrefs().getLong("diag_sent", 0L));
    }

    @Test
    public void refusedConsentStopsNewReports() throws Exception {
        MainActivity a = GateTest.behindGate();
        askConsent(a);
        Host.press(a, KeyEvent.KEYCODE_BACK);
        // After a "no", neither the F6 key report nor a direct uncaught-exception call to
        // CrashReporter writes a file.
        Host.press(a, KeyEvent.KEYCODE_F6);
        new CrashReporter(a, null).uncaughtException(Thread.currentThread(), new IllegalStateException("x"));
        assertEquals(0, reports(a).length);
    }
}
