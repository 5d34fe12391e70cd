/*
 * Runs one step of a menu for a DialCode entry, chosen by caseId. Case 0 opens an option list
 * whose three entries are new handlers for cases 1, 2 and 3 on the same page and code. Those cases
 * first pop that list. Case 1 then opens a number input whose result goes to ActionCallback with
 * case 5; the others send a request string built from the code through
 * TelephonyMediaUtils.runCodeRequest.
 */
package app.actions;

import app.launcher.ActionCallback;
import app.launcher.BaseKeyHandler;
import app.launcher.OptionItem;
import app.launcher.OptionList;

import com.belnovio.launcher.MainActivity;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function0;

import java.util.List;

public final class CallActionHandler implements Function0 {
    public final DialCode target;
    public final SettingsPage owner;
    /**
     * Selects the branch in invoke; values other than 0, 1 and 2 fall through to the check
     * request.
     */
    public final int caseId;

    public CallActionHandler(SettingsPage settingsPage, DialCode dialCode, int i) {
        this.caseId = i;
        this.owner = settingsPage;
        this.target = dialCode;
    }

    @Override
    public final Object invoke() {
        switch (this.caseId) {
            case 0: {
                final SettingsPage settingsPage = this.owner;
                final MainActivity mainActivity = settingsPage.host;
                final DialCode dialCode = this.target;
                final String title = dialCode.title;
                List items = CollectionsKt.listOf(new OptionItem[]{new OptionItem("Включить на номер", null, null, null, new CallActionHandler(settingsPage, dialCode, 1), 14), new OptionItem("Выключить", null, null, null, new CallActionHandler(settingsPage, dialCode, 2), 14), new OptionItem("Проверить", null, null, null, new CallActionHandler(settingsPage, dialCode, 3), 14)});
                final MainActivity localHost = mainActivity;
                mainActivity.openScreen(new OptionList(localHost, title, items, false, 8));
                return Unit.INSTANCE;
            }
            case 1: {
                BaseKeyHandler menu = this.owner;
                // Popping first removes the option list, so the number dialog takes its place
                // instead of opening over it.
                menu.host.popScreen();
                DialCode code = this.target;
                ActionCallback submitAction = new ActionCallback(menu, code, 5);
                MainActivity context = menu.host;
                context.openScreen(new NumberInputDialog(context, "", submitAction));
                return Unit.INSTANCE;
            }
            case 2: {
                BaseKeyHandler menu = this.owner;
                menu.host.popScreen();
                // The erase request wraps code as ##code#.
                String code = "##" + this.target.code + "#";
                TelephonyMediaUtils.runCodeRequest(menu.host, code);
                return Unit.INSTANCE;
            }
            default:
                break;
        }
        BaseKeyHandler menu = this.owner;
        menu.host.popScreen();
        // The check request wraps checkCode as *#code#.
        String code = "*#" + this.target.checkCode + "#";
        TelephonyMediaUtils.runCodeRequest(menu.host, code);
        return Unit.INSTANCE;
    }
}
