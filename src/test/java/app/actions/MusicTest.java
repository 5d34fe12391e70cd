/*
 * Music jobs: the player over MediaStore tracks (66), the equalizer (67) and the single-file player
 * that OPEN_MEDIA opens for a path (70). Tracks are seeded through the media provider stand-in.
 */
package app.actions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import app.launcher.*;
import com.belnovio.launcher.*;
import java.io.OutputStream;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Seeds audio into the MediaStore provider and drives the music player, the equalizer and the
 * single-file player by keys. PlaybackManager and AudioEffects keep their state in static fields,
 * so setUp and the equalizer test reset them first. Every media player reports a 30-second length
 * through the ShadowMediaPlayer info provider, which lets the single-file test run the clock past
 * the end. start() and waitToast() advance the main looper so delayed work and toasts are gone
 * before the next key.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    /** Inserts an audio row and writes its file, as a music app would through MediaStore. */
    static Uri seedAudio(String name, long durationMs, int ringtone) throws Exception {
        // The duration and is_ringtone columns are what the player's track list filters on below.
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put("_display_name", name);
        v.put("mime_type", "audio/mpeg");
        v.put("duration", durationMs);
        v.put("artist", "Группа");
        v.put("is_ringtone", ringtone);
        Uri uri = cr.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        try (OutputStream out = cr.openOutputStream(uri)) {
            // Writes three bytes so the row has a non-empty file behind it.
            out.write(new byte[]{'I', 'D', '3'});
        }
        return uri;
    }

    @Before
    public void setUp() {
        // MediaInfo(30000, 0): every data source reports 30000 ms and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // Static playback state survives between tests in one run, so each test starts with empty
        // lists, no player and nothing playing.
        PlaybackManager.tracks = new ArrayList();
        PlaybackManager.queue = new ArrayList();
        PlaybackManager.queueIndex = -1;
        PlaybackManager.player = null;
        PlaybackManager.playing = false;
    }

    /**
     * Host.start(), then lets the licence work that onResume starts land (its result rebuilds the
     * gate screen, which would drop a screen opened before it) and the start-up hint run out.
     */
    public static MainActivity start() throws Exception {
        MainActivity a = Host.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12100));
        return a;
    }

    /** Lets a shown toast run out: while one shows, the next key only closes it. */
    static void waitToast() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
    }

    private static List<String> titles(List tracks) {
        List<String> out = new ArrayList<>();
        for (Object t : tracks) out.add(((MediaTrack) t).title);
        return out;
    }

    @Test
    public void musicPlayerListsLongTracksAndPlaysTheChosenOne() throws Exception {
        MainActivity a = start();
        seedAudio("Beta.mp3", 40000, 0);
        seedAudio("alpha.mp3", 30000, 0);
        seedAudio("short.mp3", 10000, 0);
        seedAudio("ring.mp3", 30000, 1);
        a.openScreen(new MusicPlayerPage(a));
        Host.idle();
        // Of the four rows, short.mp3 (10 s) and the ringtone are left out. The two left show
        // without extension and are ordered ignoring case, since plain comparison would put "Beta"
        // before "alpha".
        assertEquals(List.of("alpha", "Beta"), titles(PlaybackManager.tracks));

        Host.press(a, KeyEvent.KEYCODE_POUND);
        ActionMenu options = (ActionMenu) Host.top(a);
        assertEquals("Треки", options.items.get(0).text);
        // The subtitle counts the listed tracks, 2.
        assertEquals("2 в памяти телефона", options.items.get(0).subtitle);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Host.top(a) instanceof TracksScreen);
        // Down moves to the second track, Beta; choosing it returns to the player and starts
        // playback.
        Host.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Host.top(a) instanceof MusicPlayerPage);
        assertEquals("Beta", PlaybackManager.currentTrack().title);
        assertTrue(PlaybackManager.playing);

        // OK pauses, and right moves from Beta, the last track, round to alpha.
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(PlaybackManager.playing);
        Host.press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("alpha", PlaybackManager.currentTrack().title);
        // Key 1 turns shuffle on and stores it as music_shuffle.
        Host.press(a, KeyEvent.KEYCODE_1);
        assertTrue(AppPrefs.getPrefs().getBoolean("music_shuffle", false));
        assertEquals("Перемешать: вкл.", a.toastText);
        waitToast();
        // Shuffled, the wrap at the end starts a new round without replaying the current track.
        Host.press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        Host.press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("alpha", PlaybackManager.currentTrack().title);
        Host.press(a, KeyEvent.KEYCODE_3);
        // Key 3 stores repeat mode 2 and shows "Повтор трека".
        assertEquals(2, AppPrefs.getPrefs().getInt("music_repeat", 1));
        assertEquals("Повтор трека", a.toastText);
        waitToast();
        // 0 stops playback and closes the player screen.
        Host.press(a, KeyEvent.KEYCODE_0);
        assertFalse(Host.top(a) instanceof MusicPlayerPage);
        assertEquals("Плеер закрыт", a.toastText);
        assertFalse(PlaybackManager.playing);
    }

    @Test
    public void equalizerRaisesABandMovesAndResets() throws Exception {
        MainActivity a = start();
        // Clears the static equalizer state so the screen builds its bands from scratch.
        AudioEffects.currentState = null;
        AudioEffects.equalizer = null;
        EqualizerItem eq = new EqualizerItem(a);
        a.openScreen(eq);
        Host.idle();
        assertNotNull("the equalizer's bands", eq.state);
        int bands = eq.state.bandCount;
        // Up raises the selected band, 0, and switches the equalizer on.
        Host.press(a, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(AudioEffects.isEqEnabled());
        int[] levels = AudioEffects.loadBandLevels();
        assertEquals(bands, levels.length);
        // The step is a twentieth of the level range, rounded down to hundreds, at least 100. A
        // range of -1500..1500 gives 3000/20 = 150, which becomes 100, and -3000..3000 gives 300.
        // Band 0 is expected to start at 0, so one press leaves it at the step, capped at
        // maxLevel.
        int step = Math.max(100, (eq.state.maxLevel - eq.state.minLevel) / 20 / 100 * 100);
        assertEquals(Math.min(eq.state.maxLevel, step), levels[0]);
        Host.press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, eq.selectedBand);
        // Digit 0 resets every band and the music_bass preference to 0.
        Host.press(a, KeyEvent.KEYCODE_0);
        assertEquals(0, AudioEffects.loadBandLevels()[0]);
        assertEquals(0, AppPrefs.getPrefs().getInt("music_bass", 0));
        assertEquals("Сброшено", a.toastText);
        waitToast();
        // OK toggles the equalizer, here back off.
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(AudioEffects.isEqEnabled());
    }

    @Test
    public void openMediaWithAPathPlaysThatFileAndRestartsWhenFinished() throws Exception {
        MainActivity a = start();
        Uri uri = seedAudio("song.mp3", 30000, 0);
        String path;
        // The _data column holds the seeded file's path, which the OPEN_MEDIA intent takes as its
        // path extra.
        try (Cursor c = a.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        a.onNewIntent(new Intent("com.belnovio.launcher.OPEN_MEDIA").putExtra("kind", "music").putExtra("path", path));
        Host.idle();
        AudioPlayerItem player = (AudioPlayerItem) Host.top(a);
        // The single-file player keeps the file name with its extension.
        assertEquals("song.mp3", player.title);
        assertNotNull(player.player);
        assertTrue(player.player.isPlaying());
        // 31 s passes the 30 s length set in setUp, so playback completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(player.finished);
        assertEquals("Заново", player.getActionLabel());
        // Once finished, OK restarts playback; a second OK pauses it.
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(player.finished);
        assertTrue(player.player.isPlaying());
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(player.player.isPlaying());
    }
}
