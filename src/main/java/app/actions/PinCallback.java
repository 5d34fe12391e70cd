/*
 * A Function1 that takes the text a user typed and handles it in one of two modes set by the
 * constructor. In mode 0 the text is a contact name: a blank name only shows a toast, otherwise
 * the screen is replaced by a number entry whose result goes to ContactActions (kind 2). In mode 1 the
 * text is compared with pin. On a match it stores a new salt and a SHA-256 hash of "salt:pin" in
 * preferences, resets the fail counters, and returns to the MenuScreen.
 */
package app.actions;

import android.content.SharedPreferences;

import com.belnovio.launcher.MainActivity;

import java.security.MessageDigest;
import java.security.SecureRandom;

import app.launcher.ValueMapper;
import app.launcher.AppPrefs;
import app.launcher.ActionRunnable;
import app.launcher.BaseKeyHandler;
import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;
import app.calls.ContactItem;

public final class PinCallback implements Function1 {

    /**
     * 0 from the first constructor, 1 from the second; any value but 0 takes the comparison
     * branch.
     */
    public final int mode;

    public final Object target;

    /**
     * In mode 0 this prefills the number entry; in mode 1 it is the value the typed text must
     * equal.
     */
    public final String pin;

    /**
     * A ContactItem in mode 0 and a Function0 in mode 1; invoke casts it according to mode.
     */
    public final Object callback;

    public PinCallback(MainActivity mainActivity, String str, ContactItem task) {

        this.mode = 0;
        this.target = mainActivity;
        this.pin = str;
        this.callback = task;
    }

    public PinCallback(String str, MenuScreen contactsPresenter, Function0 task) {
        this.mode = 1;
        this.pin = str;
        this.target = contactsPresenter;
        this.callback = task;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            String name = (String) obj;
            switch (this.mode) {
                case 0:
                    if (StringsKt.isBlank(name)) {
                        MainActivity.showToast((MainActivity) this.target, "Введите имя", 0L, 6);
                    } else {
                        MainActivity mainActivity = (MainActivity) this.target;
                        TextEntryPanel aVar = new TextEntryPanel(
                                mainActivity,
                                "Номер:",
                                this.pin != null ? this.pin : "",
                                true,
                                false,
                                null,
                                new ContactActions(mainActivity, (ContactItem)this.callback, name, this.pin),
                                48
                        );
                        mainActivity.replaceTopScreen(aVar);
                    }
                    return Unit.INSTANCE;
                default:
                    // On a mismatch nothing is stored; the message goes to the current screen only
                    // if it is a PinInputPanel.
                    if (!name.equals(this.pin)) {
                        BaseKeyHandler currentScreen = ((MenuScreen)this.target).host.currentScreen();
                        PinInputPanel panel = currentScreen instanceof PinInputPanel ? (PinInputPanel) currentScreen : null;
                        if (panel != null) {
                            panel.setText("Не совпадает. Ещё раз");
                        }
                    } else {
                        MenuScreen contactsPresenter = (MenuScreen)this.target;
                        String str = this.pin;

                        // A fresh 16-byte salt is drawn from SecureRandom each time a pin is set,
                        // so an equal pin gives a different stored hash.
                        byte[] bytes = new byte[16];

                        new SecureRandom().nextBytes(bytes);

                        String salt = ArraysKt.joinToString(bytes, "", "", "", -1, "...", new ValueMapper(6));


                        // Salt and hash go into one editor and a single apply, so both are written
                        // together.
                        SharedPreferences.Editor editor = AppPrefs.getPrefs().edit().putString("pin_salt", salt);
                        MessageDigest instance = MessageDigest.getInstance("SHA-256");
                        // The hash input is the salt string, a colon and the pin, encoded with
                        // Charsets.UTF_8. Any later pin check has to rebuild the same string.
                        String saltedPin = salt + ":" + str;
                        byte[] bytes2 = saltedPin.getBytes(Charsets.UTF_8);

                        byte[] digest = instance.digest(bytes2);

                        editor.putString("pin_hash", ArraysKt.joinToString(digest, "", "", "", -1, "...", new ValueMapper(7)))
                                .putBoolean("pin_on", true)
                                .putInt("pin_fails", 0)
                                .putLong("pin_wait", 0L)
                                .apply();

                        MainActivity host = contactsPresenter.host;
                        host.popScreen();
                        contactsPresenter.onResume();
                        ((Function0) this.callback).invoke();

                        // An ActionRunnable is posted on the host's handler 2300 ms later, but
                        // only when the stored service code equals "0000".
                        if (AppPrefs.getServiceCode().equals("0000")) {
                            host.handler.postDelayed(new ActionRunnable(8, contactsPresenter), 2300L);
                        }
                    }
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // MessageDigest.getInstance can throw the checked NoSuchAlgorithmException, which
            // invoke cannot declare. That exception and every other failure are rethrown
            // unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Passes a checked exception on without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
