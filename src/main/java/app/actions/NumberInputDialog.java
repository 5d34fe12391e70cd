/*
 * Number entry panel that hands its text to a Function1 callback. CALL with text, or cancel with text,
 * delivers the trimmed typed text as a String. Cancel with no text opens the contacts screen
 * instead. The subtitle mirrors that choice so the soft key shows what cancel will do.
 */
package app.actions;

import app.launcher.KeyCode;
import app.launcher.SettingsAction;
import app.launcher.T9Input;
import com.belnovio.launcher.MainActivity;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class NumberInputDialog extends TextEntryPanel {
    public final Function1 callback;

    public NumberInputDialog(MainActivity host, String str, Function1 action) {
        super(host, "Номер:", str, true, false, null, null, 112);
        this.callback = action;
    }

    @Override
    public final String getActionLabel() {
        T9Input t9 = this.textState;
        // "Найти" while empty matches onAction opening the contacts screen; otherwise "ОК" means
        // cancel submits the text.
        return t9.getText().length() == 0 ? "Найти" : "ОК";
    }

    @Override
    public final boolean onKey(KeyCode kc, boolean repeat) {
        if (kc == KeyCode.CALL) {
            T9Input t9 = this.textState;
            if (t9.getText().length() > 0) {
                // This is the same conversion onAction uses, so CALL and cancel deliver identical
                // strings.
                String obj = StringsKt.trim(t9.getText()).toString();
                this.callback.invoke(obj);
                return true;
            }
        }
        // CALL with empty text, and every other key, falls through to the base panel's key
        // handling.
        return super.onKey(kc, repeat);
    }

    @Override
    public final void onAction() {
        T9Input t9 = this.textState;
        if (t9.getText().length() == 0) {
            // The new ContactsScreen gets a SettingsAction(11) that holds this dialog.
            ContactsScreen screen = new ContactsScreen(this.host, new SettingsAction(11, this));
            this.host.openScreen(screen);
        } else {
            String obj = StringsKt.trim(t9.getText()).toString();
            this.callback.invoke(obj);
        }
    }
}
