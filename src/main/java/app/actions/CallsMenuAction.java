/*
 * One Function0 per row of the calls settings menu, where the selector picked at construction
 * decides what invoke does. It either opens a sub-screen on the menu's host activity or flips a
 * stored boolean and calls onResume on the menu so it redraws. invoke always returns Unit.INSTANCE.
 */
package app.actions;

import app.launcher.AppPrefs;
import app.launcher.SettingsAction;
import com.belnovio.launcher.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class CallsMenuAction implements Function0 {
    public final int selector;
    public final MenuScreen screen;

    public CallsMenuAction(MenuScreen menuScreen, int i) {
        this.selector = i;
        this.screen = menuScreen;
    }

    @Override
    public final Object invoke() {
        Object result = Unit.INSTANCE;
        switch (this.selector) {
            // Any selector outside 0–6 lands here and opens a text entry prefilled with the saved
            // balance_code, or its default when unset. SettingsAction(3, menu) receives the
            // entered text.
            default: {
                MenuScreen menuScreen = this.screen;
                MainActivity mainActivity = menuScreen.host;
                String string = AppPrefs.getStringOr("balance_code", "*100#");
                SettingsAction settingsAction = new SettingsAction(3, menuScreen);
                mainActivity.openScreen(new TextEntryPanel(mainActivity, "USSD-код:", string, true, false, null, settingsAction, 48));
                return result;
            }
            case 6: {
                MainActivity mainActivity = this.screen.host;
                Intrinsics.checkNotNullParameter(mainActivity, "host");
                mainActivity.openScreen(new MenuScreen(mainActivity, "Услуги сети", null, true, 4, 14));
                return result;
            }
            case 5: {
                MainActivity mainActivity = this.screen.host;
                Intrinsics.checkNotNullParameter(mainActivity, "host");
                mainActivity.openScreen(new MaintenanceAction(mainActivity, "Счётчики", "", true, 0));
                return result;
            }
            case 4: {
                MainActivity mainActivity = this.screen.host;
                Intrinsics.checkNotNullParameter(mainActivity, "host");
                mainActivity.openScreen(new SpeedDialScreen(mainActivity, "Чёрный список", 0));
                return result;
            }
            case 3: {
                MainActivity mainActivity = this.screen.host;
                mainActivity.openScreen(new SpeedDialScreen(mainActivity));
                return result;
            }
            case 2: {
                MainActivity mainActivity = this.screen.host;
                mainActivity.openScreen(new RecordsMenu(mainActivity, 0));
                return result;
            }
            case 1: {
                // The toggle reads the current value with its default and writes the negation, so
                // the first toggle of call_record stores false and the first toggle of
                // any_key_answer stores true.
                boolean enabled = AppPrefs.getBoolean2("call_record", true);
                AppPrefs.putBoolean2("call_record", !enabled);
                this.screen.onResume();
                return result;
            }
            // Selector 0 falls out of the switch to the any_key_answer toggle below.
            case 0: 
        }
        boolean enabled = AppPrefs.getBoolean2("any_key_answer", false);
        AppPrefs.putBoolean2("any_key_answer", !enabled);
        // onResume lets the menu rebuild its rows with the new value.
        this.screen.onResume();
        return result;
    }
}
