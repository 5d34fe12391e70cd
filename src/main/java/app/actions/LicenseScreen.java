/*
 * An options screen that shows the license state and offers to enter a code, check the server,
 * call 112 or leave the launcher. checkLicense marks a check in progress, redraws the list and
 * starts a BackgroundTask on a new thread with the application context. onResult ends the
 * check. On success it goes home; on failure it keeps the reason in code, redraws the list and
 * toasts the reason's text.
 */
package app.actions;

import android.content.Context;

import app.launcher.KeyCode;
import app.launcher.OptionItem;
import app.launcher.OptionList;
import app.launcher.Result;
import app.launcher.SceneRenderer;
import com.belnovio.launcher.MainActivity;

import java.util.ArrayList;
import java.util.List;

public final class LicenseScreen extends OptionList {
    /**
     * Holds the reason from the last failed check. checkLicense sets it to an empty string while a
     * new check runs.
     */
    public String code;
    public boolean checking;

    /**
     * Maps a reason code to a message for the user. An unknown code is returned unchanged, so a
     * reason such as "xyz" is shown as it is.
     */
    public static String describeStatus(String code) {
        return switch (code) {
            case "bad_code"   -> "Неверный код";
            case "used"       -> "Код уже использован на другом телефоне";
            case "blocked"    -> "Код заблокирован";
            case "signature"  -> "Ответ сервера не подтверждён";
            case "trial_end"  -> "Демо закончилось. Запросите продление или введите Pro-код";
            case "term_end"   -> "Срок полной версии закончился. Запросите продление или введите новый код";
            case "device"     -> "Лицензия перенесена на другой телефон";
            case "rate"   -> "Слишком много попыток. Подождите час";
            case "net"        -> "Нет связи с сервером. Включите интернет";
            default           -> code;
        };
    }

    public final void onResult(Result res) {
        checking = false;
        if (res.success) {
            MainActivity.showToast(host, "Лицензия принята", 1500L, 4);
            host.resetToHome();
        } else {
            code = res.reason;
            onResume();
            MainActivity.showToast(host, describeStatus(code), 2500L, 4);
        }
    }

    public final void checkLicense() {
        // This is set before the thread starts, so the first redraw already shows the check in
        // progress.
        checking = true;
        code = "";
        onResume();
        final Context appCtx = host.getApplicationContext();
        new Thread(new BackgroundTask(appCtx, this, 0)).start();
    }

    @Override
    public final String getBackLabel() {
        return null;
    }

    @Override
    public final boolean onKey(KeyCode keyCode, boolean isLongPress) {
        // END is consumed and does nothing, so that key cannot leave this screen.
        if (keyCode == KeyCode.END) return true;
        return super.onKey(keyCode, isLongPress);
    }

    @Override
    public final void onResume() {
        List<OptionItem> items = new ArrayList<>();
        // The status line takes the first match: a running check, then the last failure code, then
        // the reason stored by SceneRenderer, then a valid license with no reason, which is
        // reported as expired, and finally a message that the server is being reached.
        items.add(new OptionItem("Демо-версия", checking ? "Проверка…"
                : code.length() > 0 ? describeStatus(code)
                : SceneRenderer.getLicenseReason().length() > 0 ? describeStatus(SceneRenderer.getLicenseReason())
                : SceneRenderer.hasValidLicense() && SceneRenderer.getLicenseReason().length() == 0 ? "Срок лицензии истёк: нужна связь с сервером"
                : "Подключение к серверу… Нужен интернет", null, null
                , new LicenseMenuAction(this, 0), 12));
        // Renewal is offered only when the stored reason is the end of the trial or the end of the
        // paid term.
        if (SceneRenderer.getLicenseReason().equals("trial_end") || SceneRenderer.getLicenseReason().equals("term_end"))
            items.add(new OptionItem("Запросить продление", "решает владелец", null, null
                    , new LicenseMenuAction(this, 2), 12));
        items.add(new OptionItem("Ввести Pro-код", null, null, null
                , new LicenseMenuAction(this, 3), 14));
        items.add(new OptionItem("Проверить связь", null, null, null
                , new LicenseMenuAction(this, 4), 14));
        items.add(new OptionItem("Вызов 112", null, null, null
                , new LicenseMenuAction(this, 5), 14));
        items.add(new OptionItem("Приложения по умолчанию", "звонки, SMS, рабочий стол", null, null
                , new LicenseMenuAction(this, 6), 12));
        items.add(new OptionItem("Выйти из лаунчера", "вернуть системный экран", null, null
                , new LicenseMenuAction(this, 7), 12));
        items.add(new OptionItem("Удалить лаунчер",
                SceneRenderer.hasValidLicense() ? "с телефона совсем" : "нет кода? удалить с телефона совсем", null, null
                , new LicenseMenuAction(this, 8), 12));
        setItems(items);
    }

    @Override
    public final void onBack() {}

    public LicenseScreen(MainActivity activity, String title, List items, boolean modal, int mask) {
        super(activity, title, items, modal, mask);
    }
}
