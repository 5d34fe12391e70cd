/*
 * Every MediaPlayer error, whatever its codes, sets an error message, clears playing and prepared,
 * and redraws.
 */
package app.actions;

import android.media.MediaPlayer;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final VideoPlayer player;

    public VideoErrorListener(VideoPlayer videoPlayer) {
        this.player = videoPlayer;
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        VideoPlayer videoPlayer = this.player;
        videoPlayer.errorMessage = "Не удаётся воспроизвести";
        videoPlayer.playing = false;
        videoPlayer.prepared = false;
        videoPlayer.refresh();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call its
        // completion listener.
        return true;
    }
}
