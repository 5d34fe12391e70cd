/*
 * Menu action whose which field picks one setting to flip: 0 swaps lang between ru and en, and any
 * other value inverts t9, whose default is true.
 */
package app.actions;

import app.launcher.AppPrefs;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ToggleAction implements Function0 {
    public final int which;
    public final MenuScreen screen;

    public ToggleAction(MenuScreen menuScreen, int which) {
        this.which = which;
        this.screen = menuScreen;
    }

    @Override
    public final Object invoke() {
        switch (this.which) {
            case 0:
                // Both branches then call screen.onResume so the menu shows the new value.
                AppPrefs.putString2("lang", AppPrefs.getStringOr("lang", "ru").equals("ru") ? "en" : "ru");
                this.screen.onResume();
                return Unit.INSTANCE;
            default:
                AppPrefs.putBoolean2("t9", !AppPrefs.getBoolean2("t9", true));
                this.screen.onResume();
                return Unit.INSTANCE;
        }
    }
}
