/*
 * Callback of the "Забыли PIN? Сервисный код:" panel over the PIN lock (kind 10, target the
 * PinLockScreen). The right service code turns the PIN off the same way the PIN settings do and
 * unlocks; a wrong one shows "Неверный код" on the panel.
 */
package app.launcher;

import app.actions.PinInputPanel;
import app.actions.PinLockScreen;

import com.belnovio.launcher.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class IndexedCallback implements Function1 {
    public final Object target;

    /** kind is always 10, the only callback of this class. */
    public IndexedCallback(int kind, Object target) {
        this.target = target;
    }

    @Override
    public final Object invoke(Object o) {
        String code = (String) o;
        PinLockScreen lockScreen = (PinLockScreen) this.target;
        MainActivity host = lockScreen.host;
        if (code.equals(AppPrefs.getServiceCode())) {
            AppPrefs.getPrefs().edit().putBoolean("pin_on", false).remove("pin_hash").remove("pin_salt").putInt("pin_fails", 0).putLong("pin_wait", 0L).apply();
            // The panel does not close itself, so it is popped before the lock goes.
            host.popScreen();
            lockScreen.unlock("PIN выключен");
        } else {
            BaseKeyHandler top = host.currentScreen();
            if (top instanceof PinInputPanel) {
                ((PinInputPanel) top).setText("Неверный код");
            }
        }
        return Unit.INSTANCE;
    }
}
