/*
 * Carries out one chosen call-screen menu entry against the captured Call. Every branch first pops
 * the current screen, which is the menu that offered the choice, and then acts. The name-entry
 * branch builds a TextEntryPanel whose result goes to a ContactInputCallback bound to the caller's
 * number. The hold branches call straight into the telecom Call.
 */
package app.actions;

import android.telecom.Call;

import app.calls.CallHelper;
import app.launcher.BaseKeyHandler;
import com.belnovio.launcher.MainActivity;
import com.belnovio.launcher.tel.CallService;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Captured lambda for (int mode): 0 = enter a name for the caller's number, 1 = unhold call, 2 = hold call.
public final class CallMenuAction implements Function0 {
    public final int mode;
    public final CallScreen owner;
    public final Call call;

    public CallMenuAction(CallScreen owner, Call call, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.call = call;
    }

    @Override
    public final Object invoke() {
        // Every branch returns this same Unit.INSTANCE value.
        Unit unit = Unit.INSTANCE;
        Call call = this.call;
        BaseKeyHandler screen = this.owner;
        MainActivity mainActivity = screen.host;
        switch (this.mode) {
            case 0:
                mainActivity.popScreen();
                CallService service = CallHelper.service;
                String number = CallHelper.getNumber(call);
                // With an empty number the menu is still popped, but no entry panel opens.
                if (number.length() > 0) {
                    MainActivity host = screen.host;
                    host.openScreen(new TextEntryPanel(host, "Имя:", "", false, false, null, new ContactInputCallback(host, number, 1), 56));
                }
                return unit;
            case 1:
                mainActivity.popScreen();
                call.unhold();
                return unit;
            // The default branch handles mode 2, and also any value other than 0 or 1, so an
            // unexpected mode holds the call.
            default:
                mainActivity.popScreen();
                call.hold();
                return unit;
        }
    }
}
