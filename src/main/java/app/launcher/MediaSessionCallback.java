/*
 * Routes media session transport controls to static PlaybackManager calls. Play goes to
 * togglePlayback with the Context given at construction, the only command that needs it. Skip-next
 * passes true to playNext, whereas TrackCompletionListener passes false on natural completion.
 * Previous and stop map directly.
 */
package app.launcher;

import android.content.Context;
import android.media.session.MediaSession;

public final class MediaSessionCallback extends MediaSession.Callback {
    public final Context context;

    public MediaSessionCallback(Context context) {
        this.context = context;
    }

    @Override // android.media.session.MediaSession.Callback
    public final void onPlay() {
        PlaybackManager.togglePlayback(this.context);
    }

    @Override // android.media.session.MediaSession.Callback
    public final void onPause() {
        PlaybackManager.pause();
    }

    @Override // android.media.session.MediaSession.Callback
    public final void onSkipToNext() {
        PlaybackManager.playNext(true);
    }

    @Override // android.media.session.MediaSession.Callback
    public final void onSkipToPrevious() {
        PlaybackManager.playPrevious();
    }

    @Override // android.media.session.MediaSession.Callback
    public final void onStop() {
        PlaybackManager.stop();
    }
}
