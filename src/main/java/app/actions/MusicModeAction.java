/*
 * Music menu action picked by mode: 0 flips shuffle, and any other value steps the repeat mode.
 * Each saves the choice to prefs, updates the playback session and reloads the menu through
 * onResume.
 */
package app.actions;

import app.launcher.AppPrefs;
import app.launcher.PlaybackManager;

public final class MusicModeAction implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final ActionMenu screen;
    public MusicModeAction(ActionMenu screen, int mode) {
        this.mode = mode;
        this.screen = screen;
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        ActionMenu menu = this.screen;
        switch (mode) {
            case 0:
            {
                boolean shuffle = !PlaybackManager.isShuffle();
                AppPrefs.getPrefs().edit().putBoolean("music_shuffle", shuffle).apply();
                // Only the shuffle path rebuilds the play order, and it does so after saving the
                // new flag and before the session update.
                PlaybackManager.rebuildPlayOrder();
                PlaybackManager.updateSession();
                menu.onResume();
                break;
            }
            default:
            {
                // Repeat cycles through 0, 1 and 2: from 2, (2 + 1) % 3 gives 0.
                int repeat = (PlaybackManager.repeatMode() + 1) % 3;
                AppPrefs.getPrefs().edit().putInt("music_repeat", repeat).apply();
                PlaybackManager.updateSession();
                menu.onResume();
                break;
            }
        }
        return unit;
    }
}
