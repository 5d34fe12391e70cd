/*
 * Runs one setup-menu entry for a MenuScreen, chosen by kind. Kind 0 opens the update screen and
 * kind 1 shows the update address in a scrolling text view. Any other kind opens a 16-digit code
 * entry panel whose result goes to a SettingsAction.
 */
package app.actions;

import app.launcher.AppPrefs;
import app.launcher.BaseKeyHandler;
import app.launcher.SceneRenderer;
import app.launcher.ScrollingTextElement;
import app.launcher.SettingsAction;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import com.belnovio.launcher.MainActivity;

import kotlin.Unit;

public final class SetupAction implements Function0 {
    public final int kind;
    public final MenuScreen screen;

    public /* synthetic */ SetupAction(MenuScreen menuScreen, int i) {
        this.kind = i;
        this.screen = menuScreen;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        // Held as its base type because only host is needed.
        BaseKeyHandler baseKeyHandler = this.screen;
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = baseKeyHandler.host;
                mainActivity.openScreen(new UpdateScreen(mainActivity, false));
                break;
            case 1:
                MainActivity mainActivity2 = baseKeyHandler.host;
                String string = AppPrefs.getPrefs().getString("update_url", null);
                // A stored address wins over the built-in one.
                if (string == null) {
                    // With no stored address, a valid license whose tier is not demo gets the
                    // built-in address with "update-demo" swapped for "update-pro"; otherwise the
                    // built-in address is used unchanged.
                    if (SceneRenderer.hasValidLicense() && !SceneRenderer.getLicenseTier().equals("demo")) {
                        string = StringsKt.replace("https://updates.example/update-demo22.json", "update-demo", "update-pro", false);
                    } else {
                        string = "https://updates.example/update-demo22.json";
                    }
                }
                // A stored but empty address is shown as a placeholder text rather than a blank
                // line.
                String str = string.length() == 0 ? "не задан" : string;
                mainActivity2.openScreen(new ScrollingTextElement(mainActivity2, "Адрес обновлений", str, true));
                break;
            default:
                MainActivity mainActivity3 = baseKeyHandler.host;
                // The entered code is handed to SettingsAction with kind 19 and this screen, and
                // 16 is passed as the last argument, matching the prompt.
                mainActivity3.openScreen(new TextEntryPanel(mainActivity3, "Код (16 цифр):", "", true, false, "Активировать", new SettingsAction(19, baseKeyHandler), 16));
                break;
        }
        return unit;
    }
}
