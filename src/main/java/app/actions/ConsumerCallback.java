/*
 * Single-argument callback bound to a RenameDialog, whose mode selects how the incoming value is
 * applied. Mode 0 takes a Boolean and posts a ToastRunnable to the UI thread. Mode 1 normalizes a
 * phone number before putting it in the dialog's input. Other modes store the text unchanged. Each
 * text mode calls refresh() so the new value is redrawn.
 */
package app.actions;

import app.launcher.BaseKeyHandler;

import format.PhoneUtilsKt;

public final class ConsumerCallback implements p.l_2 {
    public final int mode;
    public final RenameDialog owner;

    public ConsumerCallback(RenameDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object b(Object obj) {
        switch (mode) {
            case 0: {
                // RenameDialog is assigned to BaseKeyHandler here, so its host activity is
                // reachable for posting to the UI thread.
                BaseKeyHandler handler = this.owner;
                boolean value = (Boolean) obj;
                handler.host.runOnUiThread(new ToastRunnable(handler, value, 1));
                return f.d_2.a;
            }
            case 1: {
                // The cast throws ClassCastException if this mode receives anything other than a
                // String.
                String n = (String) obj;
                RenameDialog renameDialog = this.owner;
                renameDialog.input.setValue(PhoneUtilsKt.normalizePhoneNumber(n));
                renameDialog.refresh();
                return f.d_2.a;
            }
            case 2: {
                String t = (String) obj;
                RenameDialog renameDialog2 = this.owner;
                renameDialog2.input.setValue(t);
                renameDialog2.refresh();
                return f.d_2.a;
            }
            default: {
                String it = (String) obj;
                RenameDialog renameDialog3 = this.owner;
                renameDialog3.input.setValue(it);
                renameDialog3.refresh();
                return f.d_2.a;
            }
        }
    }
}
