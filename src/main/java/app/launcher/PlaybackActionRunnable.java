/*
 * Runs one deferred playback action chosen by an int code. Codes -3 and -2 pause only while
 * playing, and they set resumeOnFocus so that a later code 1 calls requestFocus. Code -1 pauses
 * without setting that flag, and any other code does nothing.
 */
package app.launcher;

public final class PlaybackActionRunnable implements Runnable {
    public final int action;

    public PlaybackActionRunnable(int action) {
        this.action = action;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int action = this.action;
        if (action != -3 && action != -2) {
            if (action != -1) {
                if (action == 1 && PlaybackManager.resumeOnFocus) {
                    PlaybackManager.requestFocus();
                    return;
                }
                return;
            }
            PlaybackManager.pause();
            return;
        }
        if (PlaybackManager.playing) {
            PlaybackManager.pause();
            PlaybackManager.resumeOnFocus = true;
        }
    }
}
