/*
 * The list of call recordings (RecordsMenu kind 0) reached from Вызовы, with its
 * Слушать and Удалить options.
 */
package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telecom.Call;
import android.telecom.DisconnectCause;
import android.telecom.InCallService;
import android.telecom.ParcelableCall;
import android.view.KeyEvent;

import app.calls.CallRecorder;
import app.launcher.YesNoPrompt;

import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;
import com.belnovio.launcher.tel.CallService;
import com.android.internal.telecom.IInCallAdapter;
import com.android.internal.telecom.IInCallService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * Drives two flows under Robolectric: call recording requested over a fake Telecom binder, and the
 * recordings list opened from the Вызовы menu.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {

    /**
     * Creates a zero-filled file of the given size under the emulated external storage root and
     * returns it, so a test can compare it with list tags. Parent folders are made first so nested
     * paths such as Recordings/Call work. A size of 0 gives an empty file.
     */
    static File seed(String path, int bytes) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        return f;
    }

    /** Telecom's view of call c1: its state, capabilities and properties. */
    static ParcelableCall call(int state, int capabilities, int properties) {
        // Every build uses the id "c1", so the later updateCall calls change the call that addCall
        // added rather than adding new ones. The list and Bundle fields are filled with empty
        // values.
        return new ParcelableCall.ParcelableCallBuilder().setId("c1").setState(state)
                .setHandle(Uri.fromParts("tel", "+79161234567", null)).setDisconnectCause(new DisconnectCause(DisconnectCause.REMOTE))
                .setCapabilities(capabilities).setProperties(properties)
                .setCannedSmsResponses(Collections.emptyList()).setChildCallIds(Collections.emptyList())
                .setConferenceableCallIds(Collections.emptyList()).setExtras(new Bundle())
                .setIntentExtras(new Bundle()).createParcelableCall();
    }

    /**
     * Checks that a call with the recording capability sends exactly one start-recording event
     * when it becomes active, and that its end reports a saved recording.
     */
    @Test
    public void activeCallAsksTheSystemToRecordAndItsEndSaysSaved() throws Exception {
        MainActivity a = Host.start();
        // Each event name is appended with a trailing ';', so the number of ';' characters is the
        // number of events sent.
        StringBuilder events = new StringBuilder();
        CallService service = Robolectric.buildService(CallService.class).create().get();
        // Binding with the InCallService action gives the same binder Telecom would use; the test
        // then plays Telecom's part through it.
        IInCallService telecom = IInCallService.Stub.asInterface(service.onBind(new Intent(InCallService.SERVICE_INTERFACE)));
        // Only sendCallEvent is overridden, to record events; every other adapter call keeps the
        // default behaviour.
        telecom.setInCallAdapter(new IInCallAdapter.Default() {
            @Override public void sendCallEvent(String id, String event, int sdk, Bundle extras) { events.append(event).append(';'); }
        });
        DialerTest.telecom().setIsInCall(true);
        // This bit is passed as the capabilities of every call update below. No update ever omits
        // it.
        int canRecord = 0x10000000;
        telecom.addCall(call(Call.STATE_RINGING, canRecord, 0));
        // Each update is followed by idling so the work it posts on the main looper runs before
        // the next step.
        Host.idle();
        telecom.updateCall(call(Call.STATE_ACTIVE, canRecord, 0));
        Host.idle();
        // Ringing sent nothing. The move to active sent the request once.
        assertEquals("mediatek.telecom.event.REQUEST_START_VOICE_RECORDING;", events.toString());
        // The system reports the recording; the call is minimized to idle and then ends.
        telecom.updateCall(call(Call.STATE_ACTIVE, canRecord, 262144));
        Host.idle();
        // The call is minimized and the in-call flag is cleared before the disconnect arrives, so
        // the end is handled from the idle screen.
        a.minimizeCall();
        DialerTest.telecom().setIsInCall(false);
        telecom.updateCall(call(Call.STATE_DISCONNECTED, canRecord, 262144));
        Host.idle();
        assertEquals("Разговор окончен\nЗапись сохранена", a.toastText);
        // Counts ';' by length difference: "x;" has length 2 and 1 without ';', giving 1. The
        // later updates therefore sent no second request.
        assertEquals(1, events.length() - events.toString().replace(";", "").length());
        assertTrue(CallRecorder.startedCalls.isEmpty());
    }

    /**
     * Seeds two recordings plus an empty file and a folder, then lists, plays and deletes through
     * the options menu.
     */
    @Test
    public void recordingsAreListedPlayedAndDeleted() throws Exception {
        MainActivity a = Host.start();
        // The recording extensions and the number pattern of the file names are blank constants in
        // the first commit, so only names without an extension are listed, titled by their name.
        File first = seed("PhoneRecord/rec89161234567", 2048);
        // 500 bytes is shown below as "1 КБ", so a file smaller than one kilobyte is not shown as
        // 0.
        seed("Recordings/Call/rec2", 500);
        seed("Recordings/empty", 0);
        // This folder and the zero-byte file above must not appear, as the list holds only 2 rows.
        new File(Environment.getExternalStorageDirectory(), "Recordings/folder").mkdirs();
        a.openScreen(new MenuScreen(a, "Вызовы", null, true, 4, 6));
        Host.idle();
        DialerTest.choose(a, "Записи разговоров");
        RecordsMenu list = (RecordsMenu) Host.top(a);
        assertEquals(2, list.items.size());
        // The order of the two rows is not fixed, so i is the index of the seeded first file and 1
        // - i is the other.
        int i = list.items.get(0).tag.equals(first) ? 0 : 1;
        assertEquals("rec89161234567", list.items.get(i).text);
        // The subtitle ends with two spaces and the size: 2048 bytes gives "2 КБ".
        assertTrue(list.items.get(i).subtitle.endsWith("  2 КБ"));
        assertTrue(list.items.get(1 - i).subtitle.endsWith("  1 КБ"));

        // Every data source reports a 30000 ms duration with no preparation delay, so the player
        // can prepare the dummy file.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        list.selectedIndex = i;
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        DialerTest.choose(a, "Слушать");
        AudioPlayerItem player = (AudioPlayerItem) Host.top(a);
        assertNotNull(player.player);
        assertEquals("rec89161234567", player.title);
        // Back closes the player and returns to the same list object, not a new one.
        Host.press(a, KeyEvent.KEYCODE_BACK);
        assertTrue(Host.top(a) == list);

        // Center again opens the options for the row still selected, which is the first file.
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        DialerTest.choose(a, "Удалить");
        assertTrue(Host.top(a) instanceof YesNoPrompt);
        // MENU confirms the yes/no prompt, so the file is removed from disk.
        Host.press(a, KeyEvent.KEYCODE_MENU);
        assertFalse(first.exists());
        assertEquals("Удалено", a.toastText);
        assertTrue(Host.top(a) == list);
        // The list refreshes in place and keeps only the other recording.
        assertEquals(1, list.items.size());
        assertEquals("rec2", list.items.get(0).text);
    }
}
