/*
 * Single-argument callback bound to an SmsComposer, whose mode selects how the incoming value is
 * applied. Mode 0 takes a Boolean and posts a ToastRunnable to the UI thread. Mode 1 normalizes a
 * phone number before inserting it at the composer's cursor. Other modes insert the text unchanged. Each
 * text mode calls refresh() so the new value is redrawn.
 */
package app.actions;

import app.launcher.BaseKeyHandler;

import format.PhoneUtilsKt;

public final class ConsumerCallback implements kotlin.jvm.functions.Function1 {
    public final int mode;
    public final SmsComposer owner;

    public ConsumerCallback(SmsComposer owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (mode) {
            case 0: {
                // SmsComposer is assigned to BaseKeyHandler here, so its host activity is
                // reachable for posting to the UI thread.
                BaseKeyHandler handler = this.owner;
                boolean value = (Boolean) obj;
                handler.host.runOnUiThread(new ToastRunnable(handler, value, 1));
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                // The cast throws ClassCastException if this mode receives anything other than a
                // String.
                String n = (String) obj;
                SmsComposer renameDialog = this.owner;
                renameDialog.textState.typeText(PhoneUtilsKt.normalizePhoneNumber(n));
                renameDialog.refresh();
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                String t = (String) obj;
                SmsComposer renameDialog2 = this.owner;
                renameDialog2.textState.typeText(t);
                renameDialog2.refresh();
                return kotlin.Unit.INSTANCE;
            }
            default: {
                String it = (String) obj;
                SmsComposer renameDialog3 = this.owner;
                renameDialog3.textState.typeText(it);
                renameDialog3.refresh();
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
