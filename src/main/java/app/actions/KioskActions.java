/*
 * Dispatches the items of the launcher's settings menu, one kind per item. Many kinds just open a
 * sub-screen: options, titled submenus, license, the uninstall page, or code entry. Others toggle
 * a setting and then call onResume so the menu shows the new state: kiosk mode, error-report
 * consent, transitions, USB debugging and APK installs. The last two change prefs and device
 * policy only when the app is device owner, but always show a toast and refresh. Sending reports
 * runs on a new thread and needs consent.
 */
package app.actions;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.CodeInputCallback;
import app.ResultTask;
import app.launcher.AnimationScales;
import app.launcher.AppPrefs;
import app.launcher.BaseKeyHandler;
import app.launcher.KioskManager;
import app.launcher.ReportManager;
import app.launcher.UsbMode;
import kotlin.jvm.internal.Intrinsics;
import com.belnovio.launcher.MainActivity;
import java.util.List;
import java.util.Set;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class KioskActions implements Function0 {
    /**
     * Selects the branch; any value not listed, such as 18, opens the launcher submenu.
     */
    public final int kind;
    public final MenuScreen screen;

    public KioskActions(MenuScreen menuScreen, int kind) {
        this.kind = kind;
        this.screen = menuScreen;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                MainActivity host = this.screen.host;
                host.openScreen(new SetupStepScreen(host));
                return unit;
            case 1:
                Set packages = KioskManager.systemPackages;
                MenuScreen activity = this.screen;
                MainActivity actHost = activity.host;
                Intrinsics.checkNotNullParameter(actHost, "act");
                // Passes the host as both arguments, as DeviceOwnerActions does when it removes
                // the owner.
                KioskManager.disableKiosk(actHost, actHost);
                MainActivity.showToast(activity.host, "Режим выключен", 0L, 6);
                activity.onResume();
                return unit;
            case 2:
                MenuScreen act = this.screen;
                MainActivity host2 = act.host;
                // enableKiosk returns the text that is shown in the toast.
                MainActivity.showToast(host2, KioskManager.enableKiosk(host2), 0L, 6);
                act.onResume();
                return unit;
            case 3:
                MainActivity host3 = this.screen.host;
                Intrinsics.checkNotNullParameter(host3, "host");
                host3.openScreen(new MenuScreen(host3, "Связь", null, false, 12, 7));
                return unit;
            case 4:
                MainActivity host4 = this.screen.host;
                Intrinsics.checkNotNullParameter(host4, "host");
                host4.openScreen(new LicenseDialog(host4, "Лицензия", "", true));
                return unit;
            case 5:
                List reports = ReportManager.ignoredLogTags;
                // Flips consent, and any value other than TRUE, including null, counts as off and
                // becomes true.
                ReportManager.setReportConsent(!Intrinsics.areEqual(ReportManager.getReportConsent(), Boolean.TRUE));
                this.screen.onResume();
                return unit;
            case 6:
                List reports2 = ReportManager.ignoredLogTags;
                // Without consent only a hint toast is shown and nothing is sent.
                if (!Intrinsics.areEqual(ReportManager.getReportConsent(), Boolean.TRUE)) {
                    BaseKeyHandler activity3 = this.screen;
                    MainActivity.showToast(activity3.host,
                            "Включите «Отчёты об ошибках»", 2200L, 4);
                } else {
                    Context ctxApp = this.screen.host.getApplicationContext();
                    MainActivity.showToast(this.screen.host, "Отправка…", 1200L, 4);
                    // The toast is shown first; the send runs on its own thread with the
                    // application context and the screen.
                    Thread t = new Thread(new ResultTask(ctxApp, this.screen, 6));
                    t.start();
                }
                return unit;
            case 7:
                MainActivity host5 = this.screen.host;
                Intrinsics.checkNotNullParameter(host5, "host");
                host5.openScreen(new MenuScreen(host5, "Разрешить",
                        null, false, 12, 1));
                return unit;
            case 8:
                MainActivity host6 = this.screen.host;
                Intrinsics.checkNotNullParameter(host6, "host");
                host6.openScreen(new MenuScreen(host6, "Не блокировать",
                        null, false, 12, 5));
                return unit;
            case 9:
                MainActivity host7 = this.screen.host;
                host7.openScreen(new UninstallAppPage(host7));
                return unit;
            case 10:
                List settings = AnimationScales.animationScaleKeys;
                MenuScreen activity4 = this.screen;
                // Sets animation scales to the opposite of the current transitions preference.
                AnimationScales.setAnimationScales(activity4.host, !AppPrefs.isTransitions());
                activity4.onResume();
                return unit;
            case 11:
                this.screen.onResume();
                return unit;
            case 12:
                MainActivity host8 = this.screen.host;
                Intrinsics.checkNotNullParameter(host8, "host");
                host8.openScreen(new MenuScreen(host8, "Обновление", null, false, 12, 24));
                return unit;
            case 13:
                Set packages4 = KioskManager.systemPackages;
                BaseKeyHandler activity5 = this.screen;
                // A false result means the settings screen could not be opened, so a toast reports
                // it.
                if (!KioskManager.startActivityOrFallback(activity5.host, new Intent("android.settings.SETTINGS"))) {
                    MainActivity.showToast(activity5.host, "Настройки недоступны", 0L, 6);
                }
                return unit;
            case 14:
                MainActivity host9 = this.screen.host;
                Intrinsics.checkNotNullParameter(host9, "host");
                host9.openScreen(new MenuScreen(host9, "PIN-код", null, false, 12, 17));
                return unit;
            case 15:
                // Flips the stored preference, not the current system adb setting.
                boolean oldValue = AppPrefs.getBoolean2("kiosk_adb", false);
                boolean newValue = !oldValue;
                Set packages5 = KioskManager.systemPackages;
                MenuScreen activity6 = this.screen;
                Context ctxPref = activity6.host;
                Intrinsics.checkNotNullParameter(ctxPref, "ctx");
                // Without device ownership nothing is stored or applied, yet the toast below still
                // reports the flipped value.
                if (KioskManager.isDeviceOwner(ctxPref)) {
                    AppPrefs.putBoolean2("kiosk_adb", newValue);
                    if (AppPrefs.isKiosk()) {
                        // Restrictions are applied again only while kiosk mode is on.
                        KioskManager.applyRestrictions(ctxPref, true);
                    }
                    boolean wasConnected = UsbMode.usbConnected;
                    try {
                        DevicePolicyManager dpm2 = ctxPref.getSystemService(DevicePolicyManager.class);
                        ComponentName admin2 = KioskManager.getAdminComponent(ctxPref);
                        String value = newValue ? "1" : "0";
                        // Failures here are ignored, so the preference stays changed even when the
                        // global setting was not written.
                        dpm2.setGlobalSetting(admin2, "adb_enabled", value);
                    } catch (Exception e11) {
                        // ignore
                    }
                }
                String toastMsg = newValue ? "Отладка по USB включена" : "Отладка по USB выключена";
                MainActivity.showToast(activity6.host, toastMsg, 1500L, 4);
                activity6.onResume();
                activity6.refresh();
                return unit;
            case 16:
                // pref holds the old value, and its negation is what gets stored.
                boolean pref = AppPrefs.isKioskInstall();
                boolean newFlag = !pref;
                Set packages6 = KioskManager.systemPackages;
                MenuScreen activity7 = this.screen;
                Context ctxInstall = activity7.host;
                Intrinsics.checkNotNullParameter(ctxInstall, "ctx");
                if (KioskManager.isDeviceOwner(ctxInstall)) {
                    AppPrefs.putBoolean2("kiosk_install", newFlag);
                    if (AppPrefs.isKiosk()) {
                        try {
                            // If installs were off (pref false), the global unknown-sources
                            // restriction is cleared; otherwise it is added.
                            if (!pref) {
                                DevicePolicyManager dpmE = ctxInstall.getSystemService(DevicePolicyManager.class);
                                ComponentName adminE = KioskManager.getAdminComponent(ctxInstall);
                                dpmE.clearUserRestriction(adminE, "no_install_unknown_sources_globally");
                            } else {
                                DevicePolicyManager dpmB = ctxInstall.getSystemService(DevicePolicyManager.class);
                                ComponentName adminB = KioskManager.getAdminComponent(ctxInstall);
                                dpmB.addUserRestriction(adminB, "no_install_unknown_sources_globally");
                            }
                        } catch (Exception e10) {
                            // ignore
                        }
                        // Lock-task packages are recomputed even if the restriction call threw.
                        KioskManager.updateLockTaskPackages(ctxInstall);
                    }
                }
                // The message depends on the old value: if installs were allowed they are now
                // forbidden, and otherwise they are now permitted.
                String msg = pref
                        ? "Установка APK запрещена"
                        : "APK можно ставить из «Файлов», браузера, мессенджеров и загрузок";
                MainActivity.showToast(activity7.host, msg, 2000L, 4);
                activity7.onResume();
                activity7.refresh();
                return unit;
            case 17:
                MainActivity host10 = this.screen.host;
                // The entered code is handed to this callback, created with kind 3.
                CodeInputCallback codeInput = new CodeInputCallback(host10, 3);
                MainActivity host11 = this.screen.host;
                TextEntryPanel panel = new TextEntryPanel(host11, "Новый код:",
                        "", true, false, null, codeInput, 48);
                host10.openScreen(panel);
                return unit;
            default:
                MainActivity host12 = this.screen.host;
                Intrinsics.checkNotNullParameter(host12, "host");
                // Any kind not matched above opens the launcher submenu.
                host12.openScreen(new MenuScreen(host12, "Лаунчер", null, false, 12, 11));
                return unit;
        }
    }
}
