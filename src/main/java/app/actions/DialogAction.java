/*
 * Runs a help menu choice: an emergency call to 112 made through the call permission check, or
 * uninstalling the launcher. Uninstalling takes two steps: kind 1 asks for confirmation, and the
 * yes answer runs a new DialogAction of kind 2 that requests the uninstall.
 */
package app.actions;

import com.belnovio.launcher.MainActivity;

import app.launcher.KioskManager;
import app.launcher.YesNoPrompt;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Actions of the help menu items. */
public final class DialogAction implements Function0 {
    public final int kind; // 0=call112, 1=uninstall, 2=doUninstall
    public final HelpMenu owner;

    public DialogAction(HelpMenu owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                TelephonyMediaUtils.checkCallPermission(owner.host, "112");
                return Unit.INSTANCE;
            case 1:
                MainActivity mainActivity = owner.host;
                mainActivity.openScreen(new YesNoPrompt(mainActivity, "Удалить лаунчер с телефона?", new DialogAction(owner, 2)));
                return Unit.INSTANCE;
            default:
                Set set = KioskManager.systemPackages;
                KioskManager.requestUninstall(owner.host);
                return Unit.INSTANCE;
        }
    }
}
