/*
 * App updates against the update feed stand-in (installed version: 226): the 3-hourly poll
 * alarm stores a newer version and the prompt offers it until "Позже" ("Обновить" downloads it);
 * an equal version is neither stored nor offered, and a stale notice is dropped. The update screen
 * downloads the APK with its progress, keeps the file and hands it to the installer; an equal
 * version, a damaged file and no feed end in their own states. The first start after an upgrade
 * says "Обновлено до" the new version.
 */
package app.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import app.launcher.AppPrefs;
import app.launcher.SceneRenderer;

import com.belnovio.launcher.GateTest;
import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;
import com.belnovio.launcher.core.UpdatePollReceiver;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import servers.UpdateFeed;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /** Points update_url at a feed serving the given version.json beside the shipped APK. */
    static void feed(String versionJson) throws Exception {
        File dir = Files.createTempDirectory("feed").toFile();
        Files.write(new File(dir, "version.json").toPath(), versionJson.getBytes("UTF-8"));
        Files.copy(new File("stubs/data/update/update.apk").toPath(), new File(dir, "update.apk").toPath());
        int port = UpdateFeed.start(0, dir).getAddress().getPort();
        AppPrefs.getPrefs().edit().putString("update_url", "http://127.0.0.1:" + port + "/version.json").commit();
    }

    static UpdateScreen checkFromService(MainActivity a) throws Exception {
        MenuScreen menu = new MenuScreen(a, "Обновление", null, false, 12, 24);
        a.openScreen(menu);
        menu.selectedIndex = 0;
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        UpdateScreen u = (UpdateScreen) Host.top(a);
        GateTest.waitFor(() -> u.state != UpdateState.CHECKING);
        return u;
    }

    @Test
    public void newerVersionIsStoredAndOfferedAnEqualOneIsNot() throws Exception {
        MainActivity a = GateTest.behindGate();
        ShadowAlarmManager.ScheduledAlarm poll = GateTest.alarmTo(a, UpdatePollReceiver.class);
        assertEquals(3 * 3600000L, poll.interval);
        poll.operation.send();
        GateTest.waitFor(() -> AppPrefs.getPrefs().getInt("poll_code", 0) == 227);
        assertEquals("2.27-demo-f22", AppPrefs.getPrefs().getString("poll_name", null));

        a.checkPollUpdate();
        UpdateSnoozeDialog offer = (UpdateSnoozeDialog) Host.top(a);
        assertEquals("Версия 2.27-demo-f22", offer.label);
        Host.press(a, KeyEvent.KEYCODE_BACK);
        assertTrue(Host.top(a) instanceof HelpMenu);
        assertTrue(AppPrefs.getPrefs().getLong("poll_snooze", 0) > System.currentTimeMillis() + 5 * 3600000L);
        a.checkPollUpdate();
        assertTrue(Host.top(a) instanceof HelpMenu);

        AppPrefs.getPrefs().edit().remove("poll_snooze").commit();
        a.checkPollUpdate();
        Host.press(a, KeyEvent.KEYCODE_MENU);
        UpdateScreen u = (UpdateScreen) Host.top(a);
        GateTest.waitFor(() -> u.progress == 100);
        a.popScreen();

        feed("{\"versionCode\": 226, \"versionName\": \"2.26-demo-f22\", \"url\": \"update.apk\"}");
        AppPrefs.getPrefs().edit().remove("poll_code").remove("poll_snooze").commit();
        SceneRenderer.checkForUpdate(a);
        assertFalse(AppPrefs.getPrefs().contains("poll_code"));
        AppPrefs.getPrefs().edit().putInt("poll_code", 226).putString("poll_name", "2.26-demo-f22").commit();
        a.checkPollUpdate();
        assertTrue(Host.top(a) instanceof HelpMenu);
        assertFalse(AppPrefs.getPrefs().contains("poll_code"));
    }

    @Test
    public void updateScreenDownloadsWithProgressAndKeepsTheFile() throws Exception {
        MainActivity a = GateTest.behindGate();
        UpdateScreen u = checkFromService(a);
        assertEquals(UpdateState.FOUND, u.state);
        assertEquals("Обновить", u.getActionLabel());
        Host.press(a, KeyEvent.KEYCODE_MENU);
        assertEquals(UpdateState.DOWNLOADING, u.state);
        Host.press(a, KeyEvent.KEYCODE_BACK);
        assertSame(u, Host.top(a));
        // Robolectric's installer session answers the commit at once, without a status, which the
        // code reads as failure 1: the install ran after the download and its answer came back.
        GateTest.waitFor(() -> u.state == UpdateState.ERROR);
        assertEquals("Ошибка установки (1)", u.statusText);
        assertEquals(100, u.progress);
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/update/update.apk").toPath()),
                Files.readAllBytes(new File(a.getCacheDir(), "update.apk").toPath()));

    }

    @Test
    public void equalVersionDamagedFileAndNoFeedEndInTheirStates() throws Exception {
        MainActivity a = GateTest.behindGate();
        feed("{\"versionCode\": 226, \"versionName\": \"2.26-demo-f22\", \"url\": \"update.apk\"}");
        UpdateScreen u = checkFromService(a);
        assertEquals(UpdateState.LATEST, u.state);
        a.popScreen();

        feed("{\"versionCode\": 300, \"versionName\": \"3.0\", \"url\": \"update.apk\", \"sha256\": \"00\"}");
        UpdateScreen bad = checkFromService(a);
        Host.press(a, KeyEvent.KEYCODE_MENU);
        GateTest.waitFor(() -> bad.state == UpdateState.ERROR);
        assertEquals("Файл обновления повреждён", bad.statusText);
        assertFalse(new File(a.getCacheDir(), "update.apk").exists());
        a.popScreen();

        AppPrefs.getPrefs().edit().putString("update_url", LicenseTest.deadUrl() + "version.json").commit();
        UpdateScreen none = checkFromService(a);
        assertEquals(UpdateState.ERROR, none.state);
        assertEquals("Повторить", none.getActionLabel());
    }

    @Test
    public void startAfterAnUpgradeToastsTheNewVersion() throws Exception {
        AppPrefs.getPrefs().edit().putLong("last_version_code", 225L).commit();
        MainActivity a = Host.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals("Обновлено до 2.26-demo-f22", a.toastText);
        assertEquals(226L, AppPrefs.getPrefs().getLong("last_version_code", 0L));
    }
}
