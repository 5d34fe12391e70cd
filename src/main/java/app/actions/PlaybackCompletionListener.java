/*
 * Completion listener shared by three players and chosen by mode. The voice recorder panel stops
 * its playback. The video player clears its saved position and then repeats, moves to the next
 * playlist item or stops. The audio player marks itself finished. The target must be the type its
 * mode expects.
 */
package app.actions;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.SystemClock;

import app.launcher.AppPrefs;
import app.launcher.BaseKeyHandler;
import app.launcher.SceneRenderer;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final int mode;
    public final BaseKeyHandler target;

    public PlaybackCompletionListener(BaseKeyHandler target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        switch (this.mode) {
            case 0: {
                VoiceRecorderPanel panel = (VoiceRecorderPanel) this.target;
                panel.stopPlayback();
                panel.refresh();
                return;
            }
            case 1: {
                SharedPreferences.Editor edit = AppPrefs.getPrefs().edit();
                VideoPlayer panel2 = (VideoPlayer) this.target;
                // Removes the saved resume position first, so a finished video starts from the
                // beginning next time.
                edit.remove(panel2.positionKey()).apply();
                // The repeat preference takes precedence over advancing; with it off, in a
                // three-item playlist index 1 moves on to item 2, while index 2 stops.
                if (AppPrefs.getPrefs().getBoolean("video_repeat", false)) {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                    return;
                } else if (panel2.index + 1 < panel2.playlist.size()) {
                    panel2.playItem(panel2.index + 1);
                    return;
                } else {
                    panel2.playing = false;
                    panel2.host.getView().setKeepScreenOn(false);
                    // Keeps the controls visible for three seconds after the last item ends.
                    panel2.controlsUntil = SystemClock.uptimeMillis() + 3000;
                    panel2.refresh();
                    return;
                }
            }
        }
        AudioPlayerItem panel3 = (AudioPlayerItem) this.target;
        panel3.finished = true;
        // Clears the flag that this player sets while playback is running.
        SceneRenderer.mediaActive = false;
        panel3.refresh();
    }
}
