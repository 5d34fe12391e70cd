/*
 * One Runnable class runs two loops, and each one reposts itself on the activity's handler. Mode 0
 * keeps seeking playback while screen.direction is non-zero and a player exists, and it
 * reposts every 200 ms. Other modes advance the screen's animation state (lastRefreshTime,
 * frame, scrollPhase, rotation) and repost with no end, faster while certain visualizer styles
 * play. Both loops read and write fields on MusicPlayerPage that the screen's own code also uses.
 */
package app.actions;

import android.os.SystemClock;

import app.launcher.PlaybackManager;
import com.belnovio.launcher.MainActivity;
import kotlin.ranges.RangesKt;

// Mode 0 repeats seeking while a seek direction is held; other modes drive the player animation.
public final class PeriodicUpdater implements Runnable {
    public final int mode;
    public final MusicPlayerPage screen;
    public final MainActivity activity;

    public PeriodicUpdater(MusicPlayerPage playerScreen, MainActivity mainActivity, int i) {
        this.mode = i;
        this.screen = playerScreen;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        long delay = 200L;
        MainActivity activity = this.activity;
        boolean fast = false;
        MusicPlayerPage screen = this.screen;
        switch (this.mode) {
            case 0:
                // The seek loop ends when the direction is 0 or no player exists. In both cases
                // the direction is reset to 0 and nothing is reposted.
                if (screen.direction != 0) {
                    Object manager = PlaybackManager.INSTANCE;
                    if (PlaybackManager.player != null) {
                        long held = SystemClock.uptimeMillis() - screen.seekStartTime;
                        // The seek step grows the longer the key is held
                        int step = held < 2000L ? 3000 : held < 5000L ? 8000 : 20000;
                        // Example: a key held for 3000 ms gives an 8000 ms step. At position 5000
                        // with direction -1 the target is -3000, which goes through coerceAtLeast
                        // with 0 before seekTo.
                        PlaybackManager.seekTo(RangesKt.coerceAtLeast(PlaybackManager.currentPosition() + screen.direction * step, 0L));
                        screen.refresh();
                        activity.handler.postDelayed(this, 200L);
                        return;
                    }
                }
                screen.direction = 0;
                return;
            default: {
                long uptimeMillis = SystemClock.uptimeMillis();
                // The gap since the last frame is limited by coerceAtMost to 500. A long pause, or
                // a lastRefreshTime that was never set, therefore counts as 500 ms at most.
                long elapsed = RangesKt.coerceAtMost(uptimeMillis - screen.lastRefreshTime, 500L);
                screen.lastRefreshTime = uptimeMillis;
                screen.frame++;
                float phase = screen.scrollPhase;
                float elapsedMillis = elapsed;
                // Phase grows by 1 per 200 ms. Rotation grows 0.18° per ms, so 200 ms adds 36° and
                // a full turn takes 2 s; % 360 keeps it in range, and it does not change while
                // paused.
                screen.scrollPhase = elapsedMillis / 200.0F + phase;
                if (PlaybackManager.playing) {
                    screen.rotation = (elapsedMillis * 0.18F + screen.rotation) % 360.0F;
                }
                screen.refresh();
                if (PlaybackManager.playing) {
                    int style = MusicPrefs.getArtIndex();
                    if (style == 1 || style == 2) {
                        fast = true;
                    }
                }
                // The loop reposts after 70 ms only while playing with visualizer style 1 or 2,
                // otherwise after 200 ms.
                activity.handler.postDelayed(this, fast ? 70L : delay);
                return;
            }
        }
    }
}
