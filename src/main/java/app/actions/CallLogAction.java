/*
 * Handles the call-log menu entries built by CallLogMenu. Kinds 0 to 3 open a CallLogPage with a
 * filter number, kind 4 opens the recordings menu, and kind 5 asks for confirmation. Kind 6, or
 * any other value, deletes every call-log entry. Kind 5 wires its confirmation to a new kind 6
 * instance, so from the menu the deletion runs only through the prompt.
 */
package app.actions;

import android.content.Context;
import android.provider.CallLog;

import app.launcher.BaseKeyHandler;
import app.launcher.YesNoPrompt;
import kotlin.jvm.functions.Function0;

import com.belnovio.launcher.MainActivity;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class CallLogAction implements Function0 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ CallLogMenu owner;

    public /* synthetic */ CallLogAction(CallLogMenu callLogMenu, int i) {
        this.kind = i;
        this.owner = callLogMenu;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = this.owner.host;
                // The first CallLogPage argument is not the menu position: kinds 0, 1, 2 and 3 map
                // to pages 0, 3, 1 and 2.
                mainActivity.openScreen(new CallLogPage(0, mainActivity, null));
                return Unit.INSTANCE;
            }
            case 1: {
                MainActivity mainActivity = this.owner.host;
                mainActivity.openScreen(new CallLogPage(3, mainActivity, null));
                return Unit.INSTANCE;
            }
            case 2: {
                MainActivity mainActivity = this.owner.host;
                mainActivity.openScreen(new CallLogPage(1, mainActivity, null));
                return Unit.INSTANCE;
            }
            case 3: {
                MainActivity mainActivity = this.owner.host;
                mainActivity.openScreen(new CallLogPage(2, mainActivity, null));
                return Unit.INSTANCE;
            }
            case 4: {
                MainActivity mainActivity = this.owner.host;
                mainActivity.openScreen(new RecordsMenu(mainActivity, 0));
                return Unit.INSTANCE;
            }
            case 5: {
                CallLogMenu callLogMenu = this.owner;
                MainActivity mainActivity = callLogMenu.host;
                // The prompt gets a second action on the same menu, kind 6, which lands in the
                // default branch.
                mainActivity.openScreen(new YesNoPrompt(mainActivity, "Удалить весь журнал?", new CallLogAction(callLogMenu, 6)));
                return Unit.INSTANCE;
            }
            default: {
                BaseKeyHandler baseKeyHandler = this.owner;
                Context context = baseKeyHandler.host;
                Intrinsics.checkNotNullParameter(context, "ctx");
                try {
                    // Null selection and arguments remove all rows of the system call log; any
                    // exception, for example from a missing call-log permission, shows a failure
                    // toast instead of the one below.
                    context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
                } catch (Exception e) {
                    MainActivity.showToast(baseKeyHandler.host, "Не удалось удалить журнал", 0L, 6);
                    return Unit.INSTANCE;
                }
                MainActivity.showToast(baseKeyHandler.host, "Журнал удалён", 0L, 6);
                return Unit.INSTANCE;
            }
        }
    }
}
