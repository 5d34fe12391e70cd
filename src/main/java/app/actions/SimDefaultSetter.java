/*
 * A callback for a SIM choice. It saves the chosen value through AppPrefs and then calls onDone,
 * so onDone runs only after the value is stored.
 */
package app.actions;

import app.launcher.AppPrefs;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

// Stores the chosen SIM slot as the default for SMS (kind 0) or calls,
// then runs the callback.
public final class SimDefaultSetter implements Function1 {
    public final int kind;
    public final Function0 onDone;

    public SimDefaultSetter(Function0 onDone, int kind) {
        this.kind = kind;
        this.onDone = onDone;
    }

    @Override
    public final Object invoke(Object it) {
        switch (kind) {
            case 0:
                // The picked value is stored minus one, so a choice of 1 becomes 0 and 2 becomes
                // 1. Any kind other than 0 writes sim_calls.
                AppPrefs.putInt2(((int) it) - 1, "sim_sms");
                onDone.invoke();
                return Unit.INSTANCE;
            default:
                AppPrefs.putInt2(((int) it) - 1, "sim_calls");
                onDone.invoke();
                return Unit.INSTANCE;
        }
    }
}
