/*
 * Handles video options picked by mode. 0 flips fullscreen, 1 flips fill scaling, 2 flips repeat,
 * 3 restarts from the start, and any other value opens a details screen. Every branch first pops
 * the top screen, then acts on the player. Fullscreen lives only on the player, while fill and
 * repeat are saved in prefs.
 */
package app.actions;

import android.media.MediaPlayer;

import com.belnovio.launcher.MainActivity;

import app.launcher.AppPrefs;
import app.launcher.ScrollingTextElement;

public final class VideoMenuAction implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final VideoPlayer player;
    public VideoMenuAction(VideoPlayer player, int mode) {
        this.mode = mode;
        this.player = player;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
            {
                VideoPlayer videoPlayer = this.player;
                videoPlayer.host.popScreen();
                // The XOR flips fullscreen. lastRect is emptied after both layout changes,
                // fullscreen and fill, but not after repeat.
                videoPlayer.fullscreen ^= true;
                videoPlayer.lastRect.setEmpty();
                break;
            }
            case 1:
            {
                VideoPlayer videoPlayer = this.player;
                videoPlayer.host.popScreen();
                boolean fill = !AppPrefs.getPrefs().getBoolean("video_fill", false);
                AppPrefs.getPrefs().edit().putBoolean("video_fill", fill).apply();
                videoPlayer.lastRect.setEmpty();
                break;
            }
            case 2:
            {
                this.player.host.popScreen();
                // Only the saved "video_repeat" flag changes here; nothing on the player is
                // touched.
                boolean repeat = !AppPrefs.getPrefs().getBoolean("video_repeat", false);
                AppPrefs.getPrefs().edit().putBoolean("video_repeat", repeat).apply();
                break;
            }
            case 3:
            {
                VideoPlayer videoPlayer = this.player;
                videoPlayer.host.popScreen();
                // The seek sits in a try, so a failing player is ignored. resumePending is still
                // set whether or not the seek ran.
                try {
                    MediaPlayer mp = videoPlayer.mediaPlayer;
                    if (mp != null) {
                        mp.seekTo(0);
                    }
                }
                catch (Exception exception) {
                    // the player may already be released
                }
                videoPlayer.resumePending = true;
                break;
            }
            default:
            {
                VideoPlayer videoPlayer = this.player;
                videoPlayer.host.popScreen();
                String title = videoPlayer.currentItem().title;
                String folder = videoPlayer.currentItem().folder;
                String date = TelephonyMediaUtils.formatDateTime(videoPlayer.currentItem().dateTaken);
                String duration = TelephonyMediaUtils.formatHms(videoPlayer.duration());
                int width = videoPlayer.videoWidth;
                int height;
                // Frame size comes from the decoded video when videoWidth is known, above 0, and
                // otherwise from the item's stored width and height.
                if (width > 0) {
                    height = videoPlayer.videoHeight;
                } else {
                    width = videoPlayer.currentItem().width;
                    height = videoPlayer.currentItem().height;
                }
                String formatVideoMeta = title + "\n\nПапка: " + folder + "\nДата: " + date + "\nДлительность: " + duration + "\nКадр: " + width + "×" + height + "\nФайл: " + TelephonyMediaUtils.formatFileSize(videoPlayer.currentItem().size);
                MainActivity host = videoPlayer.host;
                // Opened after the pop, so the details screen goes on the stack in place of the
                // screen that was on top.
                host.openScreen(new ScrollingTextElement(host, "Сведения", formatVideoMeta, true));
                break;
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
