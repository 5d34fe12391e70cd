/*
 * Runs the PIN settings entries and their follow-ups for a MenuScreen, chosen by kind. Kinds 3 and
 * 4 ask for the current PIN through PinInputHandler. Kind 1 asks for a new PIN and wires the
 * result through ActionCallback to a kind 6 instance, while kinds 0 and 6 only show confirmation
 * toasts. Kind 2 shows a fixed help text, and kind 5 sets the shared keypad-lock fields in
 * TelephonyMediaUtils and returns the host to idle.
 */
package app.actions;

import app.launcher.ActionCallback;
import app.launcher.ScrollingTextElement;
import kotlin.jvm.functions.Function0;

import com.belnovio.launcher.MainActivity;

import kotlin.Unit;

public final class PinSettingsAction implements Function0 {
    public final /* synthetic */ int kind;
    public final MenuScreen owner;

    public /* synthetic */ PinSettingsAction(MenuScreen menuScreen, int i) {
        this.kind = i;
        this.owner = menuScreen;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                MainActivity.showToast(this.owner.host, "PIN-код изменён", 0L, 6);
                break;
            case 1:
                MenuScreen menuScreen = this.owner;
                // Kind 6 is the default branch, which shows the PIN-enabled toast; ActionCallback
                // receives it together with this screen.
                PinSettingsAction pinSettingsAction = new PinSettingsAction(menuScreen, 6);
                // getClass is called only for its null check on menuScreen.
                menuScreen.getClass();
                ActionCallback actionCallback = new ActionCallback(menuScreen, pinSettingsAction);
                MainActivity mainActivity = menuScreen.host;
                mainActivity.openScreen(new PinInputPanel(mainActivity, "Новый PIN:", actionCallback));
                break;
            case 2:
                MainActivity mainActivity2 = this.owner.host;
                mainActivity2.openScreen(new ScrollingTextElement(mainActivity2, "PIN-код", "Телефон блокируется при каждом гашении экрана и при включении. Разблокировать — «Разблок.» или сразу цифры кода. Цифры не показываются — только звёздочки.\n\nВходящие звонки, будильник и экстренный вызов 112 работают без кода.\n\nЗабыли PIN — удержание # на экране ввода и сервисный код (если он сменён с 0000).", true));
                break;
            case 3:
                MenuScreen menuScreen2 = this.owner;
                MainActivity mainActivity3 = menuScreen2.host;
                // Kinds 3 and 4 show the same prompt and differ only in the PinInputHandler kind,
                // 0 or 1, that handles the entered PIN.
                mainActivity3.openScreen(new PinInputPanel(mainActivity3, "Текущий PIN:", new PinInputHandler(menuScreen2, 0)));
                break;
            case 4:
                MenuScreen menuScreen3 = this.owner;
                MainActivity mainActivity4 = menuScreen3.host;
                mainActivity4.openScreen(new PinInputPanel(mainActivity4, "Текущий PIN:", new PinInputHandler(menuScreen3, 1)));
                break;
            case 5:
                TelephonyMediaUtils.keypadLocked = true;
                // unlockKeyMillis is reset to 0 at the same time the keypad is locked.
                TelephonyMediaUtils.unlockKeyMillis = 0L;
                this.owner.host.resetToIdle();
                break;
            default:
                MenuScreen menuScreen4 = this.owner;
                MainActivity.showToast(menuScreen4.host, "PIN-код включён. Блокировка — при гашении экрана", 2200L, 4);
                break;
        }
        return Unit.INSTANCE;
    }
}
