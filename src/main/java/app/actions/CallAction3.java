/*
 * Runs one of several deferred actions against a screen passed in as target, chosen by mode. Mode
 * 0 remembers which SIM to use for calls, mode 1 opens the backlight timeout picker, mode 2
 * deletes a stored template, and any other mode stores a progress value. Each instance is a
 * no-argument function, so it can be handed to a menu or dialog and invoked later. The cast of
 * target inside invoke must match the mode it was built with.
 */
package app.actions;

import android.content.SharedPreferences;

import app.Strings;
import app.launcher.AppPrefs;
import app.launcher.BaseKeyHandler;
import app.launcher.BrightnessLevels;
import com.belnovio.launcher.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;

public final class CallAction3 implements Function0 {
    public final int mode;
    public final int index;
    public final BaseKeyHandler target;

    /**
     * The two-argument form always selects mode 0, the SIM choice, so target must be a call
     * screen.
     */
    public CallAction3(int index, CallScreen target) {
        this.mode = 0;
        this.index = index;
        this.target = target;
    }
    public CallAction3(BaseKeyHandler target, int index, int mode) {
        this.mode = mode;
        this.target = target;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        int index = this.index;
        BaseKeyHandler target = this.target;
        switch (this.mode) {
            case 0: {
                SharedPreferences prefs = AppPrefs.prefs;
                // Stores the zero-based SIM index under the calls preference, while the toast
                // shows it one-based, so index 0 appears as SIM 1.
                AppPrefs.putInt2(index, "sim_calls");
                MainActivity.showToast(((CallScreen) target).host, Strings.concatInt(index + 1, "Вызовы — с SIM "), 1500L, 4);
                return unit;
            }
            case 1: {
                SettingsPage page = (SettingsPage) target;
                TelephonyMediaUtils.showOptionDialog(page.host, "Подсветка", BrightnessLevels.TIMEOUT_LABELS, index, new SettingsChangeHandler(page, 1));
                return unit;
            }
            case 2: {
                PhoneListScreen screen = (PhoneListScreen) target;
                screen.host.popScreen();
                // Works on a mutable copy of the stored template list, and an index past its end
                // leaves the stored list unchanged.
                ArrayList list = (ArrayList) kotlin.collections.CollectionsKt.toMutableList(AppPrefs.getTemplates());
                if (index < list.size()) {
                    list.remove(index);
                    AppPrefs.setTemplates(list);
                }
                // Runs after the pop and any deletion, so the list screen re-reads the templates.
                screen.onResume();
                return unit;
            }
        }
        ((UpdateScreen) target).progress = index;
        return unit;
    }
}
