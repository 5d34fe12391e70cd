/*
 * Callback of the tune picker for "Сигнал SMS" (kind 14, target the SettingsPage): receives the
 * chosen index into TonePlayer.smsTunes, saves that tune as the notification sound, stores the
 * index under "sms_tune" when that worked, toasts the result and refreshes the page.
 */
package app.launcher;

import app.actions.SettingsPage;

import com.belnovio.launcher.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LauncherAction implements Function1 {
    public final Object target;

    /** kind is always 14, the only callback of this class. */
    public LauncherAction(int kind, Object target) {
        this.target = target;
    }

    @Override
    public final Object invoke(Object o) {
        int index = ((Number) o).intValue();
        SettingsPage page = (SettingsPage) this.target;
        MainActivity host = page.host;
        StringPair tune = (StringPair) TonePlayer.smsTunes.get(index);
        String msg = TonePlayer.saveTuneAsRingtone(host, tune, true);
        // As for the ring tune: the index is kept only when the tune was saved.
        if (msg == null) {
            AppPrefs.putInt2(index, "sms_tune");
            MainActivity.showToast(host, "Сигнал: " + tune.first, 0L, 6);
        } else {
            MainActivity.showToast(host, msg, 0L, 6);
        }
        page.onResume();
        return Unit.INSTANCE;
    }
}
