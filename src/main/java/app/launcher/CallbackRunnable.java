/*
 * Runnable that runs the wrapped Task whatever the kind value, so kind only records which use
 * created it.
 */
package app.launcher;

import kotlin.jvm.functions.Function0;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final Function0 callback;

    public CallbackRunnable(Function0 task, int kind) {
        this.kind = kind;
        this.callback = task;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.callback.invoke();
                break;
            default:
                this.callback.invoke();
                break;
        }
    }
}
