/*
 * Runs one menu command of SpeedDialScreen when invoked as a Function0, chosen by kind. Two
 * commands collect a number for screen.blockNumber: one by typed entry and one by picking from
 * ContactsScreen. Both route the result through a TextInputHandler of the matching kind. A third
 * opens the call log with a toast hint. The default branch flips the block_hidden preference.
 */
package app.actions;

import android.content.SharedPreferences;

import com.belnovio.launcher.MainActivity;

import app.launcher.AppPrefs;
import app.launcher.BaseKeyHandler;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MenuActions implements Function0 {
    public final int kind;
    public final SpeedDialScreen owner;

    public MenuActions(SpeedDialScreen screen, int i) {
        this.kind = i;
        this.owner = screen;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                SpeedDialScreen screen = this.owner;
                screen.host.popScreen();
                // Kind 1 closes the menu, drops blank input and trims the typed text before
                // blocking it.
                TextInputHandler entryDelegate = new TextInputHandler(screen, 1);
                MainActivity mainActivity = screen.host;
                mainActivity.openScreen(new TextEntryPanel(mainActivity, "\u041d\u043e\u043c\u0435\u0440:", "", true, false, null, entryDelegate, 48));
                return Unit.INSTANCE;
            }
            case 1: {
                SpeedDialScreen screen = this.owner;
                screen.host.popScreen();
                // Kind 0 passes the string ContactsScreen returns straight to blockNumber, without
                // trimming.
                TextInputHandler entryDelegate = new TextInputHandler(screen, 0);
                MainActivity host = screen.host;
                host.openScreen(new ContactsScreen(host, entryDelegate));
                return Unit.INSTANCE;
            }
            case 2: {
                BaseKeyHandler screen = this.owner;
                screen.host.popScreen();
                MainActivity host = screen.host;
                host.openScreen(new CallLogPage(1, host, null));
                // The hint toast is shown over the call log page that was just opened, for 1.5
                // seconds.
                MainActivity.showToast(host, "\u041e\u043f\u0446\u0438\u0438 \u0432\u044b\u0437\u043e\u0432\u0430 \u2192 \u00ab\u0412 \u0447\u0451\u0440\u043d\u044b\u0439 \u0441\u043f\u0438\u0441\u043e\u043a\u00bb", 1500L, 4);
                return Unit.INSTANCE;
            }
            default: {
                SpeedDialScreen screen = this.owner;
                SharedPreferences prefs = AppPrefs.getPrefs();
                // The preference is read, negated and written back with apply; onResume then
                // redraws so the screen shows the new value.
                boolean nextEnabled = !prefs.getBoolean("block_hidden", false);
                AppPrefs.getPrefs().edit().putBoolean("block_hidden", nextEnabled).apply();
                screen.onResume();
                return Unit.INSTANCE;
            }
        }
    }
}
