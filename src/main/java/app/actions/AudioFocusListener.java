/*
 * Listens for audio focus changes for the video player and reacts only to a loss of focus.
 */
package app.actions;

import android.media.AudioManager;

import app.launcher.ActionRunnable;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final VideoPlayer player;
    public AudioFocusListener(VideoPlayer videoPlayer) {
        this.player = videoPlayer;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // negative values mean focus was lost
        if (focusChange < 0) {
            VideoPlayer videoPlayer = this.player;
            // The player's ActionRunnable(12) is posted to the host handler instead of running
            // inside the callback.
            videoPlayer.host.handler.post(new ActionRunnable(12, videoPlayer));
        }
    }
}
