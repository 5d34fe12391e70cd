/*
 * Carries out one main-menu entry for a MenuScreen, with the entry chosen by kind. Some kinds run
 * a device action: launching an FM radio app, dialling the balance code, or toggling the torch.
 * The rest push a new screen onto the screen's host activity. The menu gives each instance a fixed
 * kind, and invoke runs when the item is picked. Every branch returns Unit.INSTANCE so the Function0
 * contract always gets a non-null result, and any kind outside 0 to 9 falls through to opening
 * InfoScreen.
 */
package app.actions;

import android.app.admin.DevicePolicyManager;

import app.launcher.AppPrefs;
import app.launcher.KioskManager;
import app.launcher.Torch;
import kotlin.jvm.functions.Function0;

import com.belnovio.launcher.MainActivity;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class MainMenuAction implements Function0 {
    /**
     * Selects the branch in invoke and is fixed at construction.
     */
    public final /* synthetic */ int kind;
    public final /* synthetic */ MenuScreen screen;

    public /* synthetic */ MainMenuAction(MenuScreen menuScreen, int i) {
        this.kind = i;
        this.screen = menuScreen;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        MenuScreen menuScreen = this.screen;
        switch (this.kind) {
            // Kind 0 finds an FM radio package, makes sure it is on the allowed-app list and not
            // hidden, then launches it; a toast appears only when no package is found or the
            // launch fails.
            case 0: {
                MainActivity mainActivity = menuScreen.host;
                Intrinsics.checkNotNullParameter(mainActivity, "act");
                String packageName = KioskManager.findFmRadioPackage(mainActivity);
                String message;
                if (packageName == null) {
                    message = "FM-\u0440\u0430\u0434\u0438\u043e \u043d\u0430 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0435 \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u043e";
                } else {
                    // The package is added only when missing, so repeated launches leave the allow
                    // list as it is.
                    if (!AppPrefs.getAllowedApps().contains(packageName)) {
                        KioskManager.setAppAllowed(mainActivity, packageName, true);
                    }
                    // The radio app may have been hidden by the device owner; unhide it before launching.
                    try {
                        // Unhiding needs device-owner rights, so it is tried only then; any
                        // exception is ignored and the launch is still attempted.
                        if (KioskManager.isDeviceOwner(mainActivity)) {
                            mainActivity.getSystemService(DevicePolicyManager.class)
                                    .setApplicationHidden(KioskManager.getAdminComponent(mainActivity), packageName, false);
                        }
                    } catch (Exception e) {
                    }
                    // message stays null after a successful launch, which suppresses the toast
                    // below.
                    if (KioskManager.launchApp(mainActivity, packageName)) {
                        message = null;
                    } else {
                        message = "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043a\u0440\u044b\u0442\u044c \u0440\u0430\u0434\u0438\u043e";
                    }
                }
                if (message != null) {
                    MainActivity.showToast(menuScreen.host, message, 1500L, 4);
                }
                return unit;
            }
            case 1:
                // Kind 1 dials the stored balance code, or *100# when none is saved.
                TelephonyMediaUtils.handleDialCode(menuScreen.host, AppPrefs.getStringOr("balance_code", "*100#"));
                return unit;
            case 2: {
                MainActivity mainActivity = menuScreen.host;
                // The toast text is whatever Torch.toggle returns, and the screen's onResume is
                // then called again after the state change.
                MainActivity.showToast(mainActivity, Torch.toggle(mainActivity), 900L, 4);
                menuScreen.onResume();
                return unit;
            }
            case 3: {
                MainActivity mainActivity = menuScreen.host;
                // Kind 3 opens a fresh MenuScreen on top of the current one instead of reusing
                // this screen.
                mainActivity.openScreen(new MenuScreen(mainActivity));
                return unit;
            }
            case 4: {
                MainActivity mainActivity = menuScreen.host;
                mainActivity.openScreen(new CalculatorPage(mainActivity));
                return unit;
            }
            case 5: {
                MainActivity mainActivity = menuScreen.host;
                mainActivity.openScreen(new VoiceRecorderPanel(mainActivity));
                return unit;
            }
            case 6: {
                MainActivity mainActivity = menuScreen.host;
                // Kinds 6 and 7 open the same StopwatchTimerScreen class and differ only in the integer
                // argument, 0 or 1.
                mainActivity.openScreen(new StopwatchTimerScreen(mainActivity, 0));
                return unit;
            }
            case 7: {
                MainActivity mainActivity = menuScreen.host;
                mainActivity.openScreen(new StopwatchTimerScreen(mainActivity, 1));
                return unit;
            }
            case 8: {
                MainActivity mainActivity = menuScreen.host;
                Intrinsics.checkNotNullParameter(mainActivity, "host");
                // Kinds 8 and 9 both open SpeedDialScreen, with different titles and with modes 2 and
                // 1.
                mainActivity.openScreen(new SpeedDialScreen(mainActivity, "\u041d\u0430\u043f\u043e\u043c\u0438\u043d\u0430\u043d\u0438\u044f", 2));
                return unit;
            }
            case 9: {
                MainActivity mainActivity = menuScreen.host;
                Intrinsics.checkNotNullParameter(mainActivity, "host");
                mainActivity.openScreen(new SpeedDialScreen(mainActivity, "\u0417\u0430\u043c\u0435\u0442\u043a\u0438", 1));
                return unit;
            }
            default: {
                MainActivity mainActivity = menuScreen.host;
                mainActivity.openScreen(new InfoScreen(mainActivity));
                return unit;
            }
        }
    }
}
