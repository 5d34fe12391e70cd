/*
 * Menu action whose which field picks one setting to flip: 0 swaps lang between ru and en, and any
 * other value inverts t9, whose default is true.
 */
package app.actions;

import app.launcher.AppPrefs;
import f.d_2;
import p.a_2;

public final class ToggleAction implements a_2 {
    public final int which;
    public final MenuScreen screen;

    public ToggleAction(MenuScreen menuScreen, int which) {
        this.which = which;
        this.screen = menuScreen;
    }

    @Override
    public final Object a() {
        switch (this.which) {
            case 0:
                // Both branches then call screen.onResume so the menu shows the new value.
                AppPrefs.putString2("lang", AppPrefs.getStringOr("lang", "ru").equals("ru") ? "en" : "ru");
                this.screen.onResume();
                return d_2.a;
            default:
                AppPrefs.putBoolean2("t9", !AppPrefs.getBoolean2("t9", true));
                this.screen.onResume();
                return d_2.a;
        }
    }
}
