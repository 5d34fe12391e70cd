/*
 * Runs one entry of the SMS auto-reply settings menu, with the entry chosen by the index given at
 * construction. It toggles the enable flag, opens a text editor for the reply, opens a picker for
 * when to reply, or shows an explanation page. Changes are stored in the app preferences, and
 * after a toggle the owning menu is refreshed so its labels match the new state.
 */
package app.actions;

import app.launcher.AppPrefs;
import app.launcher.AutoReplyText;
import app.launcher.ScrollingTextElement;
import app.launcher.SettingsAction;
import app.launcher.ValueMapper;

import com.belnovio.launcher.MainActivity;

import kotlin.Unit;

import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * Each instance is bound to one menu row, so the owner keeps one instance per entry rather than
 * passing the index at call time.
 */
public final class AutoReplyAction implements Function0 {
    public final int index;
    public final MenuScreen owner;

    public AutoReplyAction(MenuScreen owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        List list;
        Unit unit = Unit.INSTANCE;
        MenuScreen menuScreen = this.owner;
        switch (this.index) {
            case 0:
                list = AutoReplyText.TIPS;
                // A missing key counts as off, so the first press turns auto-reply on.
                boolean enabled = !AppPrefs.getPrefs().getBoolean("autoreply_on", false);
                AppPrefs.getPrefs().edit().putBoolean("autoreply_on", enabled).apply();
                // Re-running onResume rebuilds the menu so the toggle label shows the value just
                // stored.
                menuScreen.onResume();
                return unit;
            case 1:
                MainActivity host = menuScreen.host;
                // The editor opens prefilled with the current reply text, and the edited result
                // goes to SettingsAction code 2 for this menu.
                host.openScreen(new TextEntryPanel(host, "Текст автоответа", AutoReplyText.getAutoReplyText(), false, false, null, new SettingsAction(2, menuScreen), 56));
                return unit;
            case 2:
                // The picker preselects the stored mode, or 2 when none has been saved.
                OptionPicker.showOptionDialog(menuScreen.host, "Когда отвечать", AutoReplyText.TIPS, AppPrefs.getPrefs().getInt("autoreply_mode", 2), new ValueMapper(17));
                return unit;
            default:
                // Every index above 2 lands here, so any extra entries added to the menu show this
                // help text unless they get their own case.
                MainActivity infoHost = menuScreen.host;
                infoHost.openScreen(new ScrollingTextElement(infoHost, "Автоответ", "Если звонок пропущен, пока включён выбранный профиль (или ночью), звонящему уйдёт SMS с текстом автоответа.\n\nТолько на мобильные номера, не чаще раза в час одному человеку, не на номера из чёрного списка.", true));
                return unit;
        }
    }
}
