/*
 * Stores a value picked for the alarm and reschedules through SceneRenderer.scheduleAlarms with
 * the owning screen's host. Kind 0 only updates the repeat setting. Any other kind saves the time,
 * turns the alarm on, clears the snooze, closes the picker and shows the resulting status text.
 */
package app.actions;

import app.launcher.AppPrefs;
import app.launcher.SceneRenderer;

import com.belnovio.launcher.MainActivity;

/** Applies a picked alarm value: kind 0 sets the repeat mode, otherwise the alarm time. */
public final class AlarmHandler implements kotlin.jvm.functions.Function1 {
    private final int kind;
    private final MenuScreen owner;

    public AlarmHandler(MenuScreen menuScreen, int kind) {
        this.kind = kind;
        this.owner = menuScreen;
    }

    @Override
    public final Object invoke(Object obj) {
        int it = (Integer) obj;
        switch(kind) {
            case 0 :
                AppPrefs.putInt2(it, "alarm_repeat");
                SceneRenderer.scheduleAlarms(owner.host);
                return kotlin.Unit.INSTANCE;
            default :
                AppPrefs.putInt2(it, "alarm_time");
                AppPrefs.putBoolean("alarm_on", true);
                AppPrefs.setSnoozeAt(0L);
                SceneRenderer.scheduleAlarms(owner.host);
                MainActivity host = owner.host;
                host.popScreen();
                MainActivity.showToast(host, MenuScreen.getAlarmStatusText(), 0L, 6);
                return kotlin.Unit.INSTANCE;
        }
    }
}
