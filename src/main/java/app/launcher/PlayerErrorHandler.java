/*
 * Handles a MediaPlayer error by posting TaskRunnable(3) to the main handler and returning true,
 * which marks the error as handled.
 */
package app.launcher;

import android.media.MediaPlayer;

public final class PlayerErrorHandler implements MediaPlayer.OnErrorListener {
    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        PlaybackManager.mainHandler.post(new TaskRunnable(3));
        return true;
    }
}
