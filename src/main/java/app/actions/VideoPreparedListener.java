/*
 * When the player is prepared, marks the VideoPlayer as prepared and copies the video size from
 * MediaPlayer, then always calls startPlayback last.
 */
package app.actions;

import android.media.MediaPlayer;

import app.launcher.AppPrefs;
import com.belnovio.launcher.MainActivity;

// Starts playback once prepared, optionally resuming from the saved position.
public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final VideoPlayer player;
    public final boolean restorePosition;

    public VideoPreparedListener(VideoPlayer videoPlayer, boolean z) {
        this.player = videoPlayer;
        this.restorePosition = z;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        VideoPlayer videoPlayer = this.player;
        videoPlayer.prepared = true;
        videoPlayer.videoWidth = mediaPlayer.getVideoWidth();
        videoPlayer.videoHeight = mediaPlayer.getVideoHeight();
        long position;
        // The saved position is read from AppPrefs under positionKey() only when restorePosition
        // is set; a missing key gives 0.
        if (this.restorePosition) {
            position = AppPrefs.getPrefs().getLong(videoPlayer.positionKey(), 0L);
        } else {
            position = 0L;
        }
        // Only a positive position triggers a seek and a 1.2 s toast formatted by
        // TelephonyMediaUtils.formatDuration. The long value is cast to int milliseconds for seekTo.
        if (position > 0L) {
            mediaPlayer.seekTo((int) position);
            String message = "Продолжение с ".concat(TelephonyMediaUtils.formatDuration(position));
            MainActivity.showToast(videoPlayer.host, message, 1200L, 4);
        }
        videoPlayer.play();
    }
}
