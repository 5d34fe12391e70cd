/*
 * Ringer profiles (menu Профили, the mute key), the hardware volume keys and the sound settings page.
 */
package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.KeyEvent;

import app.actions.ActionHandler;
import app.actions.EnableMenu;
import app.actions.HelpMenu;
import app.actions.MenuScreen;
import app.actions.SettingsPage;
import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test builds MainActivity through Host.start, which resets the shared call and keypad state,
 * and then drives it by key presses, checking the AudioManager that Robolectric plays and the
 * prefs the launcher writes.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
    /**
     * SceneRenderer.mediaActive is static and outlives a test in the same JVM;
     * volumeKeysStepTheStreamOfTheContext sets it, and left on, a later volume press would step
     * STREAM_MUSIC instead of STREAM_RING.
     */
    @After
    public void tearDown() {
        SceneRenderer.mediaActive = false;
    }

    @Test
    public void profilesMenuEnablesTheChosenProfile() throws Exception {
        MainActivity a = Host.start();
        // ActionHandler(5) is expected to open the four-row profile list with row 0, the stored
        // default, checked.
        new ActionHandler(5).invoke(a);
        Host.idle();
        OptionList list = (OptionList) Host.top(a);
        assertEquals(4, list.items.size());
        assertEquals(Boolean.TRUE, list.items.get(0).checked);
        // From row 0, two steps down reach the third profile, which opens its EnableMenu titled
        // "Встреча" rather than applying it at once.
        Host.pick(a, 2);
        assertTrue(Host.top(a) instanceof EnableMenu);
        assertEquals("Встреча", ((EnableMenu) Host.top(a)).title);
        // OK confirms: the launcher returns to HelpMenu, shows a toast, switches the ringer to
        // vibrate and stores profile 2.
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Host.top(a) instanceof HelpMenu);
        assertEquals("Профиль: Встреча", a.toastText);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, a.getSystemService(AudioManager.class).getRingerMode());
        assertEquals(2, AppPrefs.getProfile());
    }

    @Test
    public void silentNeedsDndAccessAndTheMuteKeyTogglesBack() throws Exception {
        MainActivity a = Host.start();
        AudioManager am = a.getSystemService(AudioManager.class);
        // Without notification policy access, profile 1 cannot go silent, so applyProfile returns
        // this message and falls back to vibrate.
        assertEquals("Нет доступа к «Не беспокоить», включена вибрация", RingerProfiles.applyProfile(a, 1));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, am.getRingerMode());
        shadowOf(a.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        am.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
        // A null result means the profile applied with nothing to report.
        assertEquals(null, RingerProfiles.applyProfile(a, 3));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_RING), am.getStreamVolume(AudioManager.STREAM_RING));
        // The first mute press silences the ringer; the second restores normal and keeps profile
        // 3, whose name the overlay then shows.
        Host.press(a, KeyEvent.KEYCODE_VOLUME_MUTE);
        assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
        assertEquals("Без звука", a.volumeOverlay.text);
        Host.press(a, KeyEvent.KEYCODE_VOLUME_MUTE);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
        assertEquals(3, AppPrefs.getProfile());
        assertEquals("На улице", a.volumeOverlay.text);
    }

    @Test
    public void volumeKeysStepTheStreamOfTheContext() throws Exception {
        MainActivity a = Host.start();
        AudioManager am = a.getSystemService(AudioManager.class);
        // Both streams start at 3, so each press shows which one moved.
        am.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // With no media active, volume up steps STREAM_RING from 3 to 4 and stores the level under
        // "vol_2".
        Host.press(a, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(4, am.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals("Звонок", a.volumeOverlay.label);
        assertEquals(4, AppPrefs.getInt2(0, "vol_2"));
        // With media active, volume down steps STREAM_MUSIC from 3 to 2 and leaves the ring level
        // at 4.
        SceneRenderer.mediaActive = true;
        Host.press(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(2, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(4, am.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals("Запись", a.volumeOverlay.label);
    }

    @Test
    public void soundPageTogglesVibrationAndListsVolumes() throws Exception {
        MainActivity a = Host.start();
        new ActionHandler(6).invoke(a);
        Host.idle();
        Host.press(a, KeyEvent.KEYCODE_1);
        assertTrue(Host.top(a) instanceof SettingsPage);
        SettingsPage page = (SettingsPage) Host.top(a);
        assertEquals(7, page.items.size());
        // Row 2 toggles vibrate_when_ringing in Settings.System on; the row keeps its label.
        Host.pick(a, 2);
        assertEquals(1, Settings.System.getInt(a.getContentResolver(), "vibrate_when_ringing", 0));
        assertEquals("Вибрация при звонке", page.items.get(2).text);
        // From row 2, up and OK open row 1, the five-row volume list; its first subtitle is the
        // ring stream's level "N из max".
        Host.press(a, KeyEvent.KEYCODE_DPAD_UP);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Host.top(a) instanceof MenuScreen);
        MenuScreen volumes = (MenuScreen) Host.top(a);
        assertEquals(5, volumes.items.size());
        AudioManager am = a.getSystemService(AudioManager.class);
        assertEquals(am.getStreamVolume(2) + " из " + am.getStreamMaxVolume(2), volumes.items.get(0).subtitle);
    }
}
