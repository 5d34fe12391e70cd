/*
 * Carries out one choice from a license screen menu, picked by an action id fixed at construction.
 * invoke() switches on that id, acts on the shared LicenseScreen and always returns kotlin.Unit.INSTANCE. Choices 0,
 * 2, 3 and 4 do nothing while the screen's checking flag is set. Choices 7 and 8 only ask first,
 * handing a new LicenseMenuAction with id 1 or 9 to a YesNoPrompt.
 */
package app.actions;

import android.content.Context;
import android.content.Intent;

import com.belnovio.launcher.MainActivity;

import app.launcher.KioskManager;
import app.launcher.SettingsAction;
import app.launcher.YesNoPrompt;

import java.util.Set;

public final class LicenseMenuAction implements kotlin.jvm.functions.Function0 {
    public final int actionId;
    public final LicenseScreen screen;

    public LicenseMenuAction(LicenseScreen screen, int actionId) {
        this.actionId = actionId;
        this.screen = screen;
    }

    @Override
    public final Object invoke() {
        LicenseScreen licenseScreen = this.screen;
        // Ids 0 and 4 behave the same; any id outside 0 to 8 falls to the default branch.
        switch (this.actionId) {
            case 0:
                if (!licenseScreen.checking) {
                    licenseScreen.checkLicense();
                }
                return kotlin.Unit.INSTANCE;
            case 1: {
                Set set = KioskManager.systemPackages;
                String exitMessage = KioskManager.exitKiosk(licenseScreen.host);
                // An empty result from exitKiosk means there is nothing to report, so no toast
                // appears.
                if (exitMessage.length() > 0) {
                    MainActivity.showToast(licenseScreen.host, exitMessage, 2500L, 4);
                }
                return kotlin.Unit.INSTANCE;
            }
            case 2:
                if (!licenseScreen.checking) {
                    // The flag is set before the thread starts so repeated presses skip this
                    // branch while it stays set; the code is emptied and onResume called before
                    // the background BackgroundTask runs.
                    licenseScreen.checking = true;
                    licenseScreen.code = "";
                    licenseScreen.onResume();
                    Context applicationContext = licenseScreen.host.getApplicationContext();
                    new Thread(new BackgroundTask(applicationContext, licenseScreen, 1)).start();
                }
                return kotlin.Unit.INSTANCE;
            case 3:
                if (!licenseScreen.checking) {
                    SettingsAction settingsAction = new SettingsAction(8, licenseScreen);
                    MainActivity mainActivity = licenseScreen.host;
                    mainActivity.openScreen(new TextEntryPanel(mainActivity, "Код (16 цифр):", "", true, false, "Активировать", settingsAction, 16));
                }
                return kotlin.Unit.INSTANCE;
            case 4:
                if (!licenseScreen.checking) {
                    licenseScreen.checkLicense();
                }
                return kotlin.Unit.INSTANCE;
            case 5:
                TelephonyMediaUtils.checkCallPermission(licenseScreen.host, "112");
                return kotlin.Unit.INSTANCE;
            case 6: {
                Set set = KioskManager.systemPackages;
                // A toast is shown only when startActivityOrFallback reports false, meaning the
                // default apps settings could not be opened.
                if (!KioskManager.startActivityOrFallback(licenseScreen.host, new Intent("android.settings.MANAGE_DEFAULT_APPS_SETTINGS"))) {
                    MainActivity.showToast(licenseScreen.host, "Настройки недоступны", 0L, 6);
                }
                return kotlin.Unit.INSTANCE;
            }
            case 7: {
                MainActivity mainActivity = licenseScreen.host;
                mainActivity.openScreen(new YesNoPrompt(mainActivity, "Выйти? Лаунчер отключится, телефон станет обычным", new LicenseMenuAction(licenseScreen, 1)));
                return kotlin.Unit.INSTANCE;
            }
            case 8: {
                MainActivity mainActivity = licenseScreen.host;
                mainActivity.openScreen(new YesNoPrompt(mainActivity, "Удалить лаунчер с телефона?", new LicenseMenuAction(licenseScreen, 9)));
                return kotlin.Unit.INSTANCE;
            }
            // Handles id 9, reached after a yes to choice 8, and any unknown id: uninstall is
            // requested with no further prompt.
            default: {
                Set set = KioskManager.systemPackages;
                KioskManager.requestUninstall(licenseScreen.host);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
