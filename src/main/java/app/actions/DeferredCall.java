/*
 * Defers one call on a MenuScreen: kind 0 re-runs onResume, and any other kind runs onBack;
 * call always returns Unit.INSTANCE.
 */
package app.actions;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class DeferredCall implements Function0 {
    public final int kind;
    public final MenuScreen screen;

    public DeferredCall(MenuScreen menuScreen, int i) {
        this.kind = i;
        this.screen = menuScreen;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.screen.onResume();
                break;
            default:
                this.screen.onBack();
                break;
        }
        return Unit.INSTANCE;
    }
}
