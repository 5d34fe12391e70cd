/*
 * Clears the stored history after a yes/no confirmation. Action 0 opens the prompt and passes a
 * second instance with action 1 as its confirm handler; that instance removes the calc_hist
 * preference and refreshes the HistoryScreen.
 */
package app.actions;

import com.belnovio.launcher.MainActivity;

import app.launcher.AppPrefs;
import app.launcher.YesNoPrompt;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class HistoryAction implements Function0 {
    public final int action;
    public final HistoryScreen host;

    public HistoryAction(HistoryScreen historyScreen, int i) {
        this.action = i;
        this.host = historyScreen;
    }

    @Override
    public final Object invoke() {
        switch (this.action) {
            case 0: {
                HistoryScreen screen = this.host;
                MainActivity mainActivity = screen.host;
                mainActivity.openScreen(new YesNoPrompt(mainActivity, "Очистить историю?", new HistoryAction(screen, 1)));
                break;
            }
            default: {
                // apply writes to disk in the background, but the in-memory preferences already
                // lack the key, so the reload below sees the cleared history.
                AppPrefs.getPrefs().edit().remove("calc_hist").apply();
                HistoryScreen screen = this.host;
                screen.onResume();
                screen.refresh();
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
