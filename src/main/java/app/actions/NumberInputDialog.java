/*
 * Number entry panel that hands its text to an l_2 callback. CALL with text, or cancel with text,
 * delivers j_2.y0 of the typed text as a String. Cancel with no text opens the contacts screen
 * instead. The subtitle mirrors that choice so the soft key shows what cancel will do.
 */
package app.actions;

import app.launcher.KeyCode;
import app.launcher.SettingsAction;
import app.launcher.T9Input;
import com.belnovio.launcher.MainActivity;
import p.l_2;
import y.j_2;

public final class NumberInputDialog extends TextEntryPanel {
    public final l_2 callback;

    public NumberInputDialog(MainActivity host, String str, l_2 action) {
        super(host, "Номер:", str, true, false, null, null, 112);
        this.callback = action;
    }

    @Override
    public final String getSubtitle() {
        T9Input t9 = this.textState;
        // "Найти" while empty matches onCancel opening the contacts screen; otherwise "ОК" means
        // cancel submits the text.
        return t9.getText().length() == 0 ? "Найти" : "ОК";
    }

    @Override
    public final boolean onKey(KeyCode kc, boolean repeat) {
        if (kc == KeyCode.CALL) {
            T9Input t9 = this.textState;
            if (t9.getText().length() > 0) {
                // This is the same conversion onCancel uses, so CALL and cancel deliver identical
                // strings.
                String obj = j_2.y0(t9.getText()).toString();
                this.callback.b(obj);
                return true;
            }
        }
        // CALL with empty text, and every other key, falls through to the base panel's key
        // handling.
        return super.onKey(kc, repeat);
    }

    @Override
    public final void onCancel() {
        T9Input t9 = this.textState;
        if (t9.getText().length() == 0) {
            // The new ContactsScreen gets a SettingsAction(11) that holds this dialog.
            ContactsScreen screen = new ContactsScreen(this.host, new SettingsAction(11, this));
            this.host.openScreen(screen);
        } else {
            String obj = j_2.y0(t9.getText()).toString();
            this.callback.b(obj);
        }
    }
}
