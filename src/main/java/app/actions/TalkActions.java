/*
 * Runs one of two talking-clock actions for a MenuScreen. Code 0 speaks the current time and, 1.5
 * s later, posts ActionRunnable 10 on the host's handler. Any other code flips the talk_hourly
 * preference (off by default), stores it, re-runs hourly scheduling and calls onResume on the
 * menu.
 */
package app.actions;

import app.launcher.ActionRunnable;
import app.launcher.AppPrefs;
import app.launcher.SceneRenderer;

import com.belnovio.launcher.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class TalkActions implements Function0 {
    public final int action;
    public final MenuScreen screen;

    public TalkActions(MenuScreen menuScreen, int i) {
        this.action = i;
        this.screen = menuScreen;
    }

    @Override
    public final Object invoke() {
        MenuScreen menuScreen = this.screen;
        switch (this.action) {
            case 0:
                MainActivity mainActivity = menuScreen.host;
                Intrinsics.checkNotNullParameter(mainActivity, "ctx");
                SceneRenderer.speakText(mainActivity, SceneRenderer.timeWords(true));
                menuScreen.host.handler.postDelayed(new ActionRunnable(10, menuScreen), 1500L);
                return Unit.INSTANCE;
            default:
                boolean enabled = !AppPrefs.getPrefs().getBoolean("talk_hourly", false);
                // apply updates the in-memory preferences at once and writes to disk later, so a
                // later read through the same preferences object, including from the call that
                // follows, sees the flipped value.
                AppPrefs.getPrefs().edit().putBoolean("talk_hourly", enabled).apply();
                SceneRenderer.scheduleHourlyTalk(menuScreen.host);
                menuScreen.onResume();
                return Unit.INSTANCE;
        }
    }
}
