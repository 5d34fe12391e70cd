/*
 * Checks a PIN typed on a PinInputPanel and acts on the result, chosen by kind: 0 turns PIN
 * protection off, and any other value moves on to entering a new PIN. A wrong PIN in either mode
 * only puts an error message on the panel, and only if that panel is still the current screen. No
 * failure counting happens here.
 */
package app.actions;

import com.belnovio.launcher.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import app.launcher.ActionCallback;
import app.launcher.AppPrefs;
import app.launcher.BaseKeyHandler;
import app.launcher.SceneRenderer;

/** Проверяет введённый PIN: выключает PIN-код или переходит к вводу нового. */
public final class PinInputHandler implements Function1 {
    public final int kind;

    public final MenuScreen menu;

    public PinInputHandler(MenuScreen menuScreen, int kind) {
        this.kind = kind;
        this.menu = menuScreen;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        String pin = (String) obj;
        MenuScreen menuScreen = this.menu;
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(pin, "p");
                if (SceneRenderer.checkPin(pin)) {
                    // The flag, hash and salt are removed in one edit, and pin_fails and pin_wait
                    // are reset, so nothing from the old PIN carries over. apply commits without
                    // blocking.
                    AppPrefs.getPrefs().edit().putBoolean("pin_on", false).remove("pin_hash").remove("pin_salt").putInt("pin_fails", 0).putLong("pin_wait", 0L).apply();
                    menuScreen.host.popScreen();
                    MainActivity.showToast(menuScreen.host, "PIN-код выключен", 0L, 6);
                    // The menu's onResume runs after the prefs change, so it already sees pin_on
                    // as false.
                    menuScreen.onResume();
                } else {
                    MainActivity host = menuScreen.host;
                    BaseKeyHandler screen = host.currentScreen();

                    // Another screen may be on top by now; if the current screen is not a
                    // PinInputPanel, the message is dropped.
                    PinInputPanel base = screen instanceof PinInputPanel ? (PinInputPanel) screen : null;
                    if (base != null) {
                        base.setText("Неверный PIN");
                    }
                }
                return Unit.INSTANCE;
            default:
                Intrinsics.checkNotNullParameter(pin, "p");
                if (SceneRenderer.checkPin(pin)) {
                    menuScreen.host.popScreen();
                    final MenuScreen menuScreen2 = this.menu;
                    PinSettingsAction pinSettingsAction = new PinSettingsAction(menuScreen2, 0);
                    // The new-PIN panel's callback is an ActionCallback around PinSettingsAction
                    // mode 0 on the same menu, so the second entry is handled there and not by
                    // this class.
                    ActionCallback actionCallback = new ActionCallback(menuScreen2, pinSettingsAction);
                    MainActivity host2 = menuScreen2.host;
                    host2.openScreen(new PinInputPanel(host2, "Новый PIN:", actionCallback));
                } else {
                    MainActivity host3 = menuScreen.host;
                    BaseKeyHandler screen2 = host3.currentScreen();

                    PinInputPanel base2 = screen2 instanceof PinInputPanel ? (PinInputPanel) screen2 : null;
                    if (base2 != null) {
                        base2.setText("Неверный PIN");
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
