/*
 * Defers one call on a MenuScreen: kind 0 re-runs onResume, and any other kind runs onDismiss;
 * call always returns Unit.INSTANCE.
 */
package app.actions;

import functions.Task;
import lang.Unit;

public final class DeferredCall implements Task {
    public final int kind;
    public final MenuScreen screen;

    public DeferredCall(MenuScreen menuScreen, int i) {
        this.kind = i;
        this.screen = menuScreen;
    }

    @Override // functions.Task
    public final Object call() {
        switch (this.kind) {
            case 0:
                this.screen.onResume();
                break;
            default:
                this.screen.onDismiss();
                break;
        }
        return Unit.INSTANCE;
    }
}
