/*
 * Bundles four dialog actions whose three untyped arguments are cast according to kind. Kind 0
 * closes an app task through a MenuScreen. Kind 1 pops the records menu and opens an audio player
 * for a recorded-call file. Kind 2 toggles a key in a set and saves the set as the msg_hidden
 * preference. Any other kind uninstalls a package from UninstallAppPage. Callers must pass types
 * that match the kind, or the cast throws ClassCastException when call runs.
 */
package app.actions;

import app.launcher.ActionCallback;
import app.launcher.AppPrefs;
import app.launcher.AppStore;
import app.launcher.OptionItem;
import app.launcher.SettingsAction;
import com.belnovio.launcher.MainActivity;
import kotlin.Unit;
import kotlin.collections.SetsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.Set;

public final class DialogAction2 implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The argument roles depend on kind: first is the screen or set, second is a package name,
     * file or key, and third is an OptionItem or MenuScreen.
     */
    public DialogAction2(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        Object obj = this.third;
        Object obj2 = this.second;
        Object obj3 = this.first;
        switch (this.kind) {
            case 0:
                ((MenuScreen) obj3).closeAppTask((String) obj2, ((OptionItem) obj).text);
                break;
            case 1:
                RecordsMenu recordsMenu = (RecordsMenu) obj3;
                recordsMenu.host.popScreen();
                String path = ((File) obj2).getPath();
                Intrinsics.checkNotNullExpressionValue(path, "getPath(...)");
                String str = ((OptionItem) obj).text;
                MainActivity mainActivity = recordsMenu.host;
                mainActivity.openScreen(new AudioPlayerItem(mainActivity, path, str, null, "Запись разговора"));
                break;
            case 2:
                Set set = (Set) obj3;
                String str2 = (String) obj2;
                // Toggle example: with set {a, b}, key b saves "a", and key c saves a, b and c
                // joined by newlines; the passed set itself is not changed here.
                AppPrefs.putString2("msg_hidden", CollectionsKt.joinToString(set.contains(str2) ? SetsKt.minus(set, str2) : SetsKt.plus(set, str2), "\n", "", "", -1, "...", null));
                ((MenuScreen) obj).onResume();
                break;
            default:
                String packageName = (String) obj2;
                String label = ((OptionItem) obj).text;
                UninstallAppPage uninstallAppPage = (UninstallAppPage) obj3;
                // confirmed is set before the uninstall starts and reset if starting it throws, so
                // a failed start leaves the page unconfirmed.
                uninstallAppPage.busy = true;
                MainActivity mainActivity2 = uninstallAppPage.host;
                MainActivity.showToast(mainActivity2, "Удаление…", 1500L, 4);
                try {
                    AppStore.uninstallApp(mainActivity2, packageName, new SettingsAction(18, uninstallAppPage), new ActionCallback(uninstallAppPage, label, 11));
                } catch (Exception e) {
                    uninstallAppPage.busy = false;
                    String message = e.getMessage();
                    // The toast uses the exception message, or the exception's simple class name
                    // when the message is null.
                    MainActivity.showToast(mainActivity2, "Не удалось: ".concat(message == null ? e.getClass().getSimpleName() : message), 3000L, 4);
                }

                break;
        }
        return unit;
    }
}
