/*
 * Menu actions run for a MenuScreen, with step choosing the work. Step 0 opens SettingsPage, and
 * step 1 opens the "Ожидание вызова" list, whose three entries are new SettingsActions with steps
 * 5, 6 and 7 on the same screen. Step 2 flips a preference, and the remaining steps pass fixed
 * codes to TelephonyMediaUtils on the host activity.
 */
package app.actions;

import app.launcher.AppPrefs;
import app.launcher.OptionItem;
import app.launcher.OptionList;

import kotlin.collections.CollectionsKt;

import com.belnovio.launcher.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.List;

public final class SettingsActions implements Function0 {

    public final int step;

    public final MenuScreen owner;

    public SettingsActions(MenuScreen menuScreen, int i) {
        this.step = i;
        this.owner = menuScreen;
    }

    @Override
    public final Object invoke() {
        switch (this.step) {
            case 0:
                MenuScreen menuScreen = this.owner;
                MainActivity mainActivity = menuScreen.host;
                mainActivity.openScreen(new SettingsPage(mainActivity, 1));
                return Unit.INSTANCE;
            case 1:
                MenuScreen menuScreen2 = this.owner;
                MainActivity mainActivity2 = menuScreen2.host;
                // The options map in order: "Включить" to step 5, "Выключить" to step 6, and
                // "Проверить" to step 7, which the default branch handles.
                List options = CollectionsKt.listOf(new OptionItem[]{new OptionItem("Включить", null, null, null, new SettingsActions(menuScreen2, 5), 14), new OptionItem("Выключить", null, null, null, new SettingsActions(menuScreen2, 6), 14), new OptionItem("Проверить", null, null, null, new SettingsActions(menuScreen2, 7), 14)});
                mainActivity2.openScreen(new OptionList(mainActivity2, "Ожидание вызова", options, false, 8));
                return Unit.INSTANCE;
            case 2:
                // Flips hide_id, with an unset value read as false so that the first press stores
                // true, then calls the menu's onResume.
                AppPrefs.getPrefs().edit().putBoolean("hide_id", !AppPrefs.getPrefs().getBoolean("hide_id", false)).apply();
                this.owner.onResume();
                return Unit.INSTANCE;
            case 3:
                TelephonyMediaUtils.runCodeRequest(this.owner.host, "*#30#");
                return Unit.INSTANCE;
            case 4:
                TelephonyMediaUtils.handleDialCode(this.owner.host, "*111*0887#");
                return Unit.INSTANCE;
            case 5:
                MenuScreen menuScreen3 = this.owner;
                // Steps 5 to 7 pop the menu before the request; steps 3 and 4 do not.
                menuScreen3.host.popScreen();
                TelephonyMediaUtils.runCodeRequest(menuScreen3.host, "*43#");
                return Unit.INSTANCE;
            case 6:
                MenuScreen menuScreen4 = this.owner;
                menuScreen4.host.popScreen();
                TelephonyMediaUtils.runCodeRequest(menuScreen4.host, "#43#");
                return Unit.INSTANCE;
            // Covers step 7 and any unknown step.
            default:
                MenuScreen menuScreen5 = this.owner;
                menuScreen5.host.popScreen();
                TelephonyMediaUtils.runCodeRequest(menuScreen5.host, "*#43#");
                return Unit.INSTANCE;
        }
    }
}
