/*
 * Drives a two-step add-contact dialog: the name step opens a number entry, and the number step
 * saves the contact and reports the outcome. The same defaultValue field holds the number to
 * prefill in the name step and the typed name in the number step. The two-argument form passes a
 * flag and text to a ResultRunnable on the UI thread.
 */
package app.actions;

import com.belnovio.launcher.MainActivity;

import app.calls.ContactsProvider;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

/** Callbacks for the sequential add-contact dialog. */
public final class ContactInputCallback implements Function2, Function1 {
    public final int kind; // 1 = name step, otherwise number step
    public final MainActivity activity;

    /**
     * Number prefilled on the name step; the entered name on the number step.
     */
    public final String defaultValue;

    public ContactInputCallback(MainActivity activity, String defaultValue, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.defaultValue = defaultValue;
    }

    @Override
    public Object invoke(Object y) {
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 1:
                String name = (String) y;

                // A blank name keeps the entry open and shows a hint.
                if (StringsKt.isBlank(name)) {
                    MainActivity.showToast(activity, "Введите имя", 0, 6);
                } else {
                    MainActivity host = activity;
                    ContactInputCallback next = new ContactInputCallback(host, name, 2);

                    // Replaces the name panel rather than stacking on it, so a single popScreen
                    // later closes the whole dialog.
                    host.replaceTopScreen(new TextEntryPanel(host, "Номер:", defaultValue, true, false, null, next, 48));
                }
                return unit;
            default:
                String num = (String) y;

                if (StringsKt.isBlank(num)) {
                    MainActivity.showToast(activity, "Введите номер", 0, 6);
                } else {
                    activity.popScreen();
                    HashMap cache = ContactsProvider.nameCache;
                    // Name and number are trimmed before saving, and the toast shows whether
                    // addContact reported success.
                    MainActivity.showToast(activity, ContactsProvider.addContact(activity, StringsKt.trim(defaultValue).toString(), StringsKt.trim(num).toString()) ? "Сохранено" : "Ошибка сохранения", 0, 6);
                }
                return unit;
        }
    }

    @Override
    public Object invoke(Object flag, Object y) {
        boolean booleanValue = (Boolean) flag;
        String text = (String) y;
        // runOnUiThread lets this be called from any thread.
        activity.runOnUiThread(new ResultRunnable(activity, defaultValue, text, booleanValue));
        return Unit.INSTANCE;
    }
}
