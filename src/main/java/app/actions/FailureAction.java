/*
 * Wraps an UpdateScreen and an exception as a deferred call that, when invoked, hands the stored
 * error to the screen's setError and returns Unit.
 */
package app.actions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Передаёт ошибку на экран. */
public final class FailureAction implements Function0 {
    public final int kind;

    public final UpdateScreen screen;

    public final Exception error;

    public FailureAction(UpdateScreen updateScreen, Exception exc, int kind) {
        this.kind = kind;
        this.screen = updateScreen;
        this.error = exc;
    }

    @Override
    public final Object invoke() {
        // Every kind value, 0 included, ends in the same setError call, so kind does not change
        // what happens.
        switch (this.kind) {
            case 0:
                this.screen.setError(this.error);
                return Unit.INSTANCE;
            default:
                this.screen.setError(this.error);
                return Unit.INSTANCE;
        }
    }
}
