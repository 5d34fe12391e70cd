/*
 * Walks the user through setting up the launcher one requirement at a time. onResume checks, in a
 * fixed order, the dialer role, the SMS role, runtime permissions, install-from-unknown-sources,
 * draw-over-apps, the home role and dual-SIM defaults. It describes only the first unmet one, then
 * lists the status of every flag. onAction checks the same conditions in the same order and
 * launches the system request for the first unmet one, so the step it acts on is the step just
 * shown. onBack records setup as done and closes the screen.
 */
package app.actions;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.launcher.AppPrefs;
import app.launcher.KioskManager;
import app.launcher.ScrollingTextElement;

import com.belnovio.launcher.MainActivity;

import java.util.ArrayList;

public final class SetupStepScreen extends ScrollingTextElement {
    public SetupStepScreen(MainActivity host) {
        super(host, "Настройка", "", true);
    }
    @Override public String getActionLabel() { return "Далее"; }
    @Override public String getBackLabel() { return "Пропуск"; }
    /**
     * Marks setup as finished even if steps remain, so it is not offered again, then leaves the
     * screen.
     */
    @Override public void onBack() {
        AppPrefs.putBoolean2("setup_done", true);
        host.popScreen();
    }
    @Override public void onResume() {
        StringBuilder sb = new StringBuilder();
        // Шагов шесть и ещё один, если в телефоне две SIM.
        int dialerIdx = TelephonyMediaUtils.needsSimSetup(host)?1:0;
        // The displayed total is totalBase + 1: a single SIM gives 5 + 0 + 1 = 6, and two SIMs
        // give 5 + 1 + 1 = 7.
        int totalBase = 5 + dialerIdx;
        boolean needDialer = !KioskManager.isDialerRoleHeld(host);
        boolean needSms    = !KioskManager.isSmsRoleHeld(host);
        boolean needPerms  = !KioskManager.getMissingPermissions(host).isEmpty();
        boolean needInst   = !host.getPackageManager().canRequestPackageInstalls();
        boolean needOver   = !Settings.canDrawOverlays(host);
        boolean needHome   = !KioskManager.isHomeRoleHeld(host);
        boolean needSim    = dialerIdx != 0;
        // The first true condition wins, so later steps stay hidden until the earlier ones are
        // satisfied. The fixed step numbers therefore always appear in ascending order.
        if (needDialer) {
            sb.append("Шаг 1 из ").append(totalBase + 1).append(".\n");
            sb.append("Сейчас Android спросит про звонки: выберите «QinLauncher» и нажмите «По умолчанию».");
        } else if (needSms) {
            sb.append("Шаг 2 из ").append(totalBase + 1).append(".\n");
            sb.append("То же для сообщений: выберите «QinLauncher» и «По умолчанию».");
        } else if (needPerms) {
            sb.append("Шаг 3 из ").append(totalBase + 1).append(".\n");
            sb.append("На каждый вопрос про доступ (контакты, звонки, SMS, микрофон) нажимайте «Разрешить».");
        } else if (needInst) {
            sb.append("Шаг 4 из ").append(totalBase + 1).append(".\n");
            sb.append("Откроется список: включите переключатель «Разрешить установку». Это нужно для обновлений. Затем «Назад».");
        } else if (needOver) {
            sb.append("Шаг 5 из ").append(totalBase + 1).append(".\n");
            sb.append("Включите переключатель «Поверх других окон»: так лаунчер сам вернётся после обновления. Затем «Назад».");
        } else if (needHome) {
            sb.append("Шаг 6 из ").append(totalBase + 1).append(".\n");
            sb.append("Выберите «QinLauncher» главным экраном и нажмите «Всегда».");
        } else if (needSim) {
            int total = totalBase + 1;
            sb.append("Шаг ").append(total).append(" из ").append(total).append(".\n");
            sb.append("В телефоне две SIM: выберите, с какой звонить, отправлять SMS и выходить в интернет.");
        } else if (KioskManager.isDeviceOwner(host)) sb.append("Всё готово. Режим «кирпича» включается в «Сервис».");
        else sb.append("Всё готово. Полный режим «кирпича» (скрытие приложений и шторки) — после прав владельца устройства: Сервис → Лаунчер → Установить Device Owner.");
        // The status lines below re-query every condition rather than reusing the need* flags, and
        // also cover items that are not setup steps, such as Device Owner, Do Not Disturb access
        // and write-system-settings.
        sb.append("\n\n");
        NotificationManager nm = host.getSystemService(NotificationManager.class);
        sb.append("Device Owner: ").append(TelephonyMediaUtils.blankForFlag(KioskManager.isDeviceOwner(host))).append('\n');
        sb.append("Звонилка: ").append(TelephonyMediaUtils.blankForFlag(KioskManager.isDialerRoleHeld(host))).append('\n');
        sb.append("SMS: ").append(TelephonyMediaUtils.blankForFlag(KioskManager.isSmsRoleHeld(host))).append('\n');
        sb.append("Рабочий стол: ").append(TelephonyMediaUtils.blankForFlag(KioskManager.isHomeRoleHeld(host))).append('\n');
        sb.append("Разрешения: ").append(TelephonyMediaUtils.blankForFlag(KioskManager.getMissingPermissions(host).isEmpty())).append('\n');
        sb.append("Обновления: ").append(TelephonyMediaUtils.blankForFlag(host.getPackageManager().canRequestPackageInstalls())).append('\n');
        sb.append("Поверх окон: ").append(TelephonyMediaUtils.blankForFlag(Settings.canDrawOverlays(host))).append('\n');
        sb.append("Не беспокоить: ").append(TelephonyMediaUtils.blankForFlag(nm.isNotificationPolicyAccessGranted())).append('\n');
        sb.append("Системн. настр.: ").append(TelephonyMediaUtils.blankForFlag(Settings.System.canWrite(host))).append('\n');
        // Shown as on only when both the stored kiosk preference and the live lock-task state are
        // true.
        sb.append("Режим кирпича: ").append(TelephonyMediaUtils.blankForFlag(AppPrefs.isKiosk() && KioskManager.isInLockTask(host)));
        sb.append("\n\nДалее — следующий шаг.\nПропуск — потом (Настройки → Сервис).");
        // The new text is stored in the inherited field before refresh() redraws it; without
        // refresh the old text would stay visible.
        text = sb.toString();
        refresh();
    }
    @Override public void onAction() {
        NotificationManager nm = host.getSystemService(NotificationManager.class);
        // The lock-task allowlist is widened first, so the system screens opened below can show.
        KioskManager.widenLockTask(host);
        try {
            if (!KioskManager.isDialerRoleHeld(host)) {
                // Request codes 1, 2, 3 and 4 tell the dialer, SMS, permission and home requests
                // apart when their results come back to the host activity.
                host.startActivityForResult(KioskManager.createRoleRequestIntent(host, android.app.role.RoleManager.ROLE_DIALER), 1);
            } else if (!KioskManager.isSmsRoleHeld(host)) {
                host.startActivityForResult(KioskManager.createRoleRequestIntent(host, android.app.role.RoleManager.ROLE_SMS), 2);
            } else if (!KioskManager.getMissingPermissions(host).isEmpty()) {
                // grantRequiredPermissions runs first, and the missing list is read again
                // afterwards. The runtime dialog is shown only for whatever is still missing.
                KioskManager.grantRequiredPermissions(host);
                ArrayList<String> missing = KioskManager.getMissingPermissions(host);
                if (!missing.isEmpty()) {
                    // Запрашиваем недостающие разрешения
                    host.requestPermissions(missing.toArray(new String[0]), 3);
                } else {
                    // Все разрешения уже получены — переходим к следующему шагу
                    onResume();
                }
            } else if (!host.getPackageManager().canRequestPackageInstalls()) {
                // Проверяем разрешение на установку обновлений
                host.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + host.getPackageName())));
            } else if (!Settings.canDrawOverlays(host)) {
                // Проверяем разрешение «Поверх других окон»
                host.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + host.getPackageName())));
            } else if (!KioskManager.isHomeRoleHeld(host)) {
                // Рабочий стол по умолчанию
                try { host.startActivityForResult(KioskManager.createRoleRequestIntent(host, android.app.role.RoleManager.ROLE_HOME), 4); }
                catch (Exception e) { host.startActivity(new Intent(android.provider.Settings.ACTION_HOME_SETTINGS)); }
            } else if (TelephonyMediaUtils.needsSimSetup(host)) {
                // Дефолты двух SIM (голос/SMS/данные).
                host.openScreen(new MenuScreen(host, "Две SIM", null, false, 12, 20));
            } else if (KioskManager.isDeviceOwner(host) && !AppPrefs.isKiosk()) {
                // Device Owner есть — включаем режим «кирпича».
                MainActivity.showToast(host, KioskManager.enableKiosk(host), 0L, 6);
                onResume();
            } else {
                // Reached only when every check above passes; setup is recorded as done exactly as
                // in onBack.
                AppPrefs.putBoolean2("setup_done", true);
                host.popScreen();
                MainActivity.showToast(host, KioskManager.isDeviceOwner(host) ? "Готово!" : "Готово. Без Device Owner режим «кирпича» недоступен", 0L, 6);
            }
        } catch (Exception e) {
            // Any failure while launching a request ends up here, showing the exception message,
            // or the exception's class name if the message is null.
            MainActivity.showToast(host, "Ошибка: " + (e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()), 0L, 6);
        }
    }
}
