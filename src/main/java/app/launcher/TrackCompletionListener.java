/*
 * On track completion, replays the same track from the start when PlaybackManager.repeatMode()
 * returns 2, and otherwise advances with playNext(false). Any exception from restarting the player
 * is swallowed.
 */
package app.launcher;

import android.media.MediaPlayer;

public final class TrackCompletionListener implements MediaPlayer.OnCompletionListener {
    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        if (PlaybackManager.repeatMode() == 2) {
            PlaybackManager.seekTo(0L);
            try {
                MediaPlayer player = PlaybackManager.player;
                if (player != null) {
                    player.start();
                }
            } catch (Exception ignored) {
            }
        } else {
            PlaybackManager.playNext(false);
        }
    }
}
