/*
 * Photo viewer and slideshow (68) and video player (69) over files seeded through the media
 * provider stand-in, and the gallery's options. The gallery grid itself lists nothing: its media
 * query names its id column with a string the code hides (see the report).
 */
package app.actions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import app.launcher.AppPrefs;
import com.belnovio.launcher.*;
import java.io.OutputStream;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /** Inserts a media row with its file and returns it as the gallery's item. */
    static CallRecord seed(Uri collection, String name, String dir, long durationMs) throws Exception {
        // Rows go into the application's content resolver, which the gallery screens also read.
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        // The columns used are display name, relative folder and duration in milliseconds.
        v.put("_display_name", name);
        v.put("relative_path", dir);
        v.put("duration", durationMs);
        Uri uri = cr.insert(collection, v);
        // Writes a few bytes so that the row's uri opens as a real file.
        try (OutputStream out = cr.openOutputStream(uri)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The record reuses the uri the insert returned, along with the name, folder and duration
        // given.
        return new CallRecord(uri, name, 0L, 3L, dir, 0, 0, durationMs);
    }

    static void advance(long ms) {
        // Runs every main-looper task that falls due within ms, so timed steps such as the
        // slideshow fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void photoViewerStepsRotatesZoomsAndRunsTheSlideshow() throws Exception {
        MainActivity a = MusicTest.start();
        List<CallRecord> photos = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            photos.add(seed(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name, "Pictures/Camera/", 0));
        }
        PhotoViewer viewer = new PhotoViewer(a, photos, 0, false);
        a.openScreen(viewer);
        Host.idle();
        // RIGHT steps from photo 0 to photo 1.
        Host.press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, viewer.index);
        Host.press(a, KeyEvent.KEYCODE_STAR);
        assertEquals(90, viewer.rotation);
        Host.press(a, KeyEvent.KEYCODE_POUND);
        assertTrue(viewer.showingInfo);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(2.5f, viewer.zoom, 0f);
        // While zoomed in, RIGHT pans instead of stepping: the index stays 1 and panX moves to
        // -140.
        Host.press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, viewer.index);
        assertEquals(-140f, viewer.panX, 0f);
        Host.press(a, KeyEvent.KEYCODE_BACK);
        assertFalse(Host.top(a) instanceof PhotoViewer);

        PhotoViewer show = new PhotoViewer(a, photos, 1, true);
        a.openScreen(show);
        // Each 3.1 s advance moves on one photo: 1 to 2, then round from the last photo back to 0.
        advance(3100);
        assertEquals(2, show.index);
        advance(3100);
        assertEquals(0, show.index);
        // Key 5 stops the running slideshow and shows a toast.
        Host.press(a, KeyEvent.KEYCODE_5);
        assertFalse("toast " + a.toastText + ", top " + Host.top(a), show.slideShow);
        assertEquals("Слайд-шоу остановлено", a.toastText);
    }

    @Test
    public void videoPlayerPlaysSeeksAndResumesWhereItStopped() throws Exception {
        MainActivity a = MusicTest.start();
        // Every data source reports 60 s of media with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<CallRecord> videos = new ArrayList<>();
        videos.add(seed(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "trip.mp4", "Movies/", 60000));
        videos.add(seed(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "cat.mp4", "Movies/", 60000));
        VideoPlayer player = new VideoPlayer(0, a, videos);
        a.openScreen(player);
        assertNotNull(player.textureView);
        // The test calls the texture listener itself so that the player prepares and starts.
        player.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        Host.idle();
        assertTrue(player.prepared);
        assertTrue(player.playing);
        // OK pauses playback.
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(player.playing);
        Host.press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        Host.press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        Host.idle();
        long at = player.currentPosition();
        // Two RIGHT presses from paused near 0 land between 20 s and 21 s, so each seek step moves
        // about 10 s.
        assertTrue(at >= 20000L && at < 21000L);
        Host.press(a, KeyEvent.KEYCODE_POUND);
        assertTrue(player.fullscreen);
        Host.press(a, KeyEvent.KEYCODE_BACK);
        assertFalse(player.fullscreen);
        // The first BACK only leaves fullscreen; the second closes the player.
        Host.press(a, KeyEvent.KEYCODE_BACK);
        assertFalse(Host.top(a) instanceof VideoPlayer);
        // The resume position is stored per video under "vpos_" plus the last segment of its uri.
        String key = "vpos_" + videos.get(0).uri.getLastPathSegment();
        assertEquals(at, AppPrefs.getPrefs().getLong(key, 0L));

        VideoPlayer again = new VideoPlayer(0, a, videos);
        a.openScreen(again);
        again.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        Host.idle();
        assertTrue(a.toastText.startsWith("Продолжение с "));
        // Reopening the same video starts at or after the saved position and plays on its own.
        assertTrue(again.currentPosition() >= at);
        assertTrue(again.playing);
    }
}
