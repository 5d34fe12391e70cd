/*
 * Runnable that runs the wrapped Task whatever the kind value, so kind only records which use
 * created it.
 */
package app.launcher;

import tasks.Task;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final Task callback;

    public CallbackRunnable(Task task, int kind) {
        this.kind = kind;
        this.callback = task;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.callback.run();
                break;
            default:
                this.callback.run();
                break;
        }
    }
}
