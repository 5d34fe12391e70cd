/*
 * Wraps a LockScreen and a mode as a Function0 that always returns Unit.INSTANCE. Every mode other
 * than 1, including any unexpected value, only redraws the target.
 */
package app.actions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Lock screen callback; mode 1 also reloads the settings while the screen is started.
public final class StateUpdateAction implements Function0 {
    public final int mode;
    public final LockScreen target;

    public StateUpdateAction(LockScreen lockScreen, int i) {
        this.mode = i;
        this.target = lockScreen;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                this.target.invalidate();
                return Unit.INSTANCE;
            case 1: {
                LockScreen lockScreen = this.target;
                // When the screen is not started, mode 1 returns without reloading the settings
                // and without redrawing.
                if (lockScreen.started) {
                    lockScreen.reloadSettings();
                    lockScreen.invalidate();
                }
                return Unit.INSTANCE;
            }
            case 2:
                this.target.invalidate();
                return Unit.INSTANCE;
            default:
                this.target.invalidate();
                return Unit.INSTANCE;
        }
    }
}
