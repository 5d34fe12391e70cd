/*
 * Forwards every audio focus change to the main thread as a PlaybackActionRunnable carrying the
 * focus value.
 */
package app.launcher;

import android.media.AudioManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public final void onAudioFocusChange(int i2) {
        PlaybackManager.mainHandler.post(new PlaybackActionRunnable(i2));
    }
}
