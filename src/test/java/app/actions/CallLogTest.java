/*
 * The call log and the call counters read the rows that the phone system
 * writes to CallLog.Calls when a call ends (the code writes none itself).
 */
package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.CallLog;

import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test inserts CallLog.Calls rows through callEnded, opens a screen on them and reads back
 * the labels or text it built.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    /** The row the system writes after a call ends. */
    static void callEnded(MainActivity a, String number, int type, long duration) {
        // Only number, type and duration are set; the type is one of the CallLog.Calls constants
        // such as MISSED_TYPE.
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DURATION, duration);
        a.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    @Test
    public void endedCallsAppearInTheLogAndMissedAreMarkedSeen() throws Exception {
        MainActivity a = DialerTest.start();
        callEnded(a, "+79161234567", CallLog.Calls.MISSED_TYPE, 0);
        callEnded(a, "+79035550011", CallLog.Calls.OUTGOING_TYPE, 42);
        // The Журнал menu labels the missed row with its unseen count, one here.
        a.openScreen(new CallLogMenu(a, "Журнал", null, true));
        Host.idle();
        DialerTest.choose(a, "Пропущенные (1)");
        CallLogPage missed = (CallLogPage) Host.top(a);
        assertEquals("Пропущенные", missed.title);
        assertTrue(missed.items.size() >= 1);
        // Opening the missed list marks the missed calls seen, so the count drops to 0.
        assertEquals(0, format.PhoneUtilsKt.getMissedCallCount(a));
        Host.press(a, android.view.KeyEvent.KEYCODE_BACK);
        // Back on the menu the row is found under the bare title, showing that the count suffix is
        // gone.
        DialerTest.choose(a, "Пропущенные");
        Host.press(a, android.view.KeyEvent.KEYCODE_BACK);
        DialerTest.choose(a, "Набранные");
        CallLogPage dialled = (CallLogPage) Host.top(a);
        assertTrue(dialled.items.size() >= 1);
        assertTrue(dialled.items.size() < missed.items.size() + 2);
    }

    @Test
    public void countersSumTheLogSinceTheReset() throws Exception {
        MainActivity a = DialerTest.start();
        callEnded(a, "+79161234567", CallLog.Calls.INCOMING_TYPE, 60);
        callEnded(a, "+79161234567", CallLog.Calls.OUTGOING_TYPE, 30);
        callEnded(a, "+79161234567", CallLog.Calls.MISSED_TYPE, 0);
        // The Счётчики page sums the log by type: 60 s in, 30 s out and one missed call give one
        // of each.
        a.openScreen(new MaintenanceAction(a, "Счётчики", "", true, 0));
        Host.idle();
        String text = ((MaintenanceAction) Host.top(a)).text;
        assertTrue(text, text.contains("Исходящие: 1") && text.contains("Входящие: 1") && text.contains("Пропущенные: 1"));
        // With no counters_from stored, the heading covers the whole log.
        assertTrue(text.startsWith("Счётчики за всё время"));
        // After a reset only newer calls count.
        app.launcher.AppPrefs.getPrefs().edit().putLong("counters_from", System.currentTimeMillis() + 1000).commit();
        // onResume rebuilds the text from the log using the new start.
        Host.top(a).onResume();
        text = ((MaintenanceAction) Host.top(a)).text;
        assertTrue(text, text.contains("Исходящие: 0") && text.contains("Пропущенные: 0"));
    }
}
