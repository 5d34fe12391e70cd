/*
 * Runs two menu actions. Kind 0 opens the system usage-access settings and shows a toast if no
 * activity could be started. Any other kind closes every listed app whose tag is a package name,
 * except apps granted MANAGE_OWN_CALLS. It then shows how many were closed and re-runs the menu's
 * resume step.
 */
package app.actions;

import android.content.Intent;

import app.Strings;
import app.launcher.KioskManager;
import app.launcher.OptionItem;
import com.belnovio.launcher.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.Iterator;

public final class UsageAccessAction implements Function0 {
    public final int kind;
    public final MenuScreen screen;

    public UsageAccessAction(MenuScreen menuScreen, int i) {
        this.kind = i;
        this.screen = menuScreen;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        MenuScreen menuScreen = this.screen;
        int i = this.kind;
        switch (i) {
            case 0:
                MainActivity mainActivity = menuScreen.host;
                if (!KioskManager.startActivityOrFallback(mainActivity, new Intent("android.settings.USAGE_ACCESS_SETTINGS"))) {
                    MainActivity.showToast(mainActivity, "Не удалось открыть настройки", 1500L, 4);
                }

                break;
            default:
                MainActivity mainActivity2 = menuScreen.host;
                Iterator it = menuScreen.items.iterator();
                int iPrefixInt = 0;
                while (it.hasNext()) {
                    Object tag = ((OptionItem) it.next()).tag;
                    String str = tag instanceof String ? (String) tag : null;
                    // Items whose tag is not a String are skipped, and the MANAGE_OWN_CALLS check
                    // asks the package manager once per item.
                    if (str != null && true ^ UsageStatsHelper.isManageOwnCallsGranted(mainActivity2, str)) {
                        UsageStatsHelper.forceStopApp(mainActivity2, str);
                        // The counter counts attempts, so it also includes apps for which
                        // forceStopApp found no task and returned false.
                        iPrefixInt++;
                    }
                }

                MainActivity.showToast(mainActivity2, Strings.concatInt(iPrefixInt, "Закрыто: "), 1200L, 4);
                menuScreen.onResume();
                break;
        }
        return unit;
    }
}
