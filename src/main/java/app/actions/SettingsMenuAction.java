/*
 * Runs one settings-menu command, picked by actionId, each time the menu calls invoke(). Most ids open
 * a new screen on the host activity of the owning MenuScreen. Id 8 builds an about text from the
 * package version, the SIM names and a support id. Any other id either warns that a service lock
 * is active or opens a code prompt. Every branch returns Unit.INSTANCE, as the Function0 contract
 * expects.
 */
package app.actions;

import app.launcher.AppPrefs;
import app.launcher.SceneRenderer;
import app.launcher.ScrollingTextElement;
import app.launcher.SettingsAction;
import app.launcher.Translator;
import com.belnovio.launcher.MainActivity;
import kotlin.Unit;
import format.PhoneUtilsKt;

/** Actions of the main menu items, chosen by {@code actionId}. */
public final class SettingsMenuAction implements kotlin.jvm.functions.Function0 {
    /**
     * Fixed at construction; values 0 to 8 have their own case, and every other value falls to the
     * default branch.
     */
    public final int actionId;
    /**
     * Only its host is used, as the activity that opens each follow-up screen.
     */
    public final MenuScreen screen;

    public SettingsMenuAction(MenuScreen screen, int actionId) {
        this.actionId = actionId;
        this.screen = screen;
    }

    @Override
    public final Object invoke() {
        switch (this.actionId) {
            case 0:
                MenuScreen menuScreen = this.screen;
                menuScreen.host.openScreen(new SettingsPage(menuScreen.host, 2));
                return Unit.INSTANCE;
            case 1:
                MenuScreen menuScreen2 = this.screen;
                menuScreen2.host.openScreen(new MenuScreen(menuScreen2.host, "Язык/Lang/语言", null, false, 12, 10));
                return Unit.INSTANCE;
            case 2:
                MenuScreen menuScreen3 = this.screen;
                menuScreen3.host.openScreen(new SettingsPage(menuScreen3.host, 0));
                return Unit.INSTANCE;
            case 3:
                MenuScreen menuScreen4 = this.screen;
                menuScreen4.host.openScreen(new MenuScreen(menuScreen4.host, "Вызовы", null, false, 12, 6));
                return Unit.INSTANCE;
            case 4:
                MenuScreen menuScreen5 = this.screen;
                menuScreen5.host.openScreen(new MenuScreen(menuScreen5.host, "Ночной режим", null, false, 12, 15));
                return Unit.INSTANCE;
            case 5:
                MenuScreen menuScreen6 = this.screen;
                menuScreen6.host.openScreen(new ActionMenu(menuScreen6.host));
                return Unit.INSTANCE;
            case 6:
                MenuScreen menuScreen7 = this.screen;
                menuScreen7.host.openScreen(new MenuScreen(menuScreen7.host, "Ввод текста", null, false, 12, 8));
                return Unit.INSTANCE;
            case 7:
                MenuScreen menuScreen8 = this.screen;
                menuScreen8.host.openScreen(new MenuScreen(menuScreen8.host, "Клавиши", null, false, 12, 9));
                return Unit.INSTANCE;
            case 8:
                MenuScreen menuScreen9 = this.screen;
                MainActivity mainActivity = menuScreen9.host;
                // Starts as "?" so the about text still has a version when the package lookup
                // throws or versionName is null.
                String str2 = "?";
                try {
                    String str3 = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionName;
                    if (str3 != null) {
                        str2 = str3;
                    }
                } catch (Exception unused) {
                }
                // base version followed by the edition suffix, if any
                String str4 = kotlin.text.StringsKt.substringBefore(str2, '-', str2) + (kotlin.text.StringsKt.contains(str2, "-pro", false) ? "-pro" : kotlin.text.StringsKt.contains(str2, "-root", false) ? "-root" : "");
                String operators = kotlin.collections.CollectionsKt.joinToString(PhoneUtilsKt.getNonEmptySimNames(mainActivity), ", ", "", "", -1, "...", null);
                // When the operators string is empty, the translated word "нет" is shown instead,
                // so the operator line never ends blank.
                if (operators.length() == 0) {
                    operators = Translator.translate("нет");
                }
                String supportId = "";
                // If getSupportId throws, supportId stays empty, and the whole support paragraph
                // is dropped from the about text rather than the screen failing to open.
                try {
                    supportId = SceneRenderer.getSupportId(mainActivity);
                } catch (Exception unused) {
                }
                // The support paragraph goes first when present, followed by the device, version
                // and operator lines.
                mainActivity.openScreen(new ScrollingTextElement(mainActivity, "О телефоне",
                        (supportId.length() > 0 ? "Ваш номер:\n" + supportId + "\nназовите его в поддержке\n\n" : "")
                                + "Устройство: Nimbra\nВерсия " + str4 + "\nОператоры: " + operators, true));
                return Unit.INSTANCE;
            default:
                MenuScreen menuScreen10 = this.screen;
                // Remaining lock time in milliseconds; a stored lock end of 0 or one in the past
                // gives zero or less, so the code prompt opens.
                long prefs = AppPrefs.getPrefs().getLong("service_lock_until", 0L) - System.currentTimeMillis();
                MainActivity mainActivity2 = menuScreen10.host;
                if (prefs > 0) {
                    // Seconds are shown as ms/1000 plus one in integer math, so 1500 ms left reads
                    // 2 s and exactly 2000 ms reads 3 s; the wait never shows as 0.
                    MainActivity.showToast(mainActivity2, "Слишком много попыток. Подождите " + ((prefs / 1000) + 1) + " с", 2000L, 4);
                } else {
                    // While no lock is active, a code prompt opens and its result goes to a
                    // SettingsAction that holds this menu screen.
                    mainActivity2.openScreen(new TextEntryPanel(menuScreen10.host, "Код:", "", true, false, null, new SettingsAction(12, menuScreen10), 48));
                }
                return Unit.INSTANCE;
        }
    }
}
