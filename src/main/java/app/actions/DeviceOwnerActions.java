/*
 * Handles the device-owner items of a menu screen, dispatching on kind. Kinds 1, 2 and 3 only open
 * a yes/no prompt whose continuation is a new instance with kind 5, 6 or 4, so every destructive
 * step is confirmed first. Kind 5 leaves kiosk mode and kind 4 requests the launcher's uninstall.
 * Kind 6 (the default) disables kiosk mode and, if the app is still device owner, lifts the
 * uninstall block, clears persistent preferred activities and gives up device ownership. Kind 0
 * opens a maintenance screen.
 */
package app.actions;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import app.launcher.KioskManager;
import app.launcher.YesNoPrompt;
import kotlin.jvm.internal.Intrinsics;
import com.belnovio.launcher.MainActivity;
import java.util.Set;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DeviceOwnerActions implements Function0 {
    /**
     * Prompt kinds map to their continuations as 1 to 5, 2 to 6 and 3 to 4; any value not listed
     * runs the default branch.
     */
    public final int kind;
    public final MenuScreen screen;

    public DeviceOwnerActions(MenuScreen menuScreen, int kind) {
        this.kind = kind;
        this.screen = menuScreen;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 1:
                MenuScreen activity = this.screen;
                MainActivity host = activity.host;
                DeviceOwnerActions continuation = new DeviceOwnerActions(activity, 5);
                host.openScreen(new YesNoPrompt(host,
                        "Выйти? Лаунчер отключится, телефон станет обычным", continuation));
                return unit;
            case 2:
                MenuScreen activity2 = this.screen;
                MainActivity host2 = activity2.host;
                DeviceOwnerActions continuation2 = new DeviceOwnerActions(activity2, 6);
                host2.openScreen(new YesNoPrompt(host2,
                        "Снять Device Owner? Телефон станет обычным смартфоном", continuation2));
                return unit;
            case 3:
                MenuScreen activity3 = this.screen;
                MainActivity host3 = activity3.host;
                DeviceOwnerActions continuation3 = new DeviceOwnerActions(activity3, 4);
                host3.openScreen(new YesNoPrompt(host3,
                        "Удалить лаунчер? Права владельца снимутся, телефон станет обычным", continuation3));
                return unit;
            case 0:
                MenuScreen activity4 = this.screen;
                MainActivity host4 = activity4.host;
                Intrinsics.checkNotNullParameter(host4, "host");
                host4.openScreen(new MaintenanceAction(host4, "Device Owner",
                        "", true, 1));
                return unit;
            case 4:
                Set packages = KioskManager.systemPackages;
                KioskManager.requestUninstall(this.screen.host);
                return unit;
            case 5:
                Set packages2 = KioskManager.systemPackages;
                String msg = KioskManager.exitKiosk(this.screen.host);
                // exitKiosk returns a message, and an empty string means no toast is shown.
                if (msg.length() > 0) {
                    MainActivity.showToast(this.screen.host, msg, 2500L, 4);
                }
                return unit;
            default:
                Set packages3 = KioskManager.systemPackages;
                MainActivity act = this.screen.host;
                Intrinsics.checkNotNullParameter(act, "act");
                // Kiosk restrictions are lifted first, while the app still holds device-owner
                // rights.
                KioskManager.disableKiosk(act, act);
                // The policy calls below are guarded because DevicePolicyManager rejects them when
                // the caller is not device owner.
                if (KioskManager.isDeviceOwner(act)) {
                    DevicePolicyManager dpm = act.getSystemService(DevicePolicyManager.class);
                    ComponentName admin = KioskManager.getAdminComponent(act);
                    // clearDeviceOwnerApp must come last, because the uninstall-block and
                    // preferred-activity calls before it need owner rights.
                    dpm.setUninstallBlocked(admin, act.getPackageName(), false);
                    dpm.clearPackagePersistentPreferredActivities(admin, act.getPackageName());
                    dpm.clearDeviceOwnerApp(act.getPackageName());
                }
                MainActivity.showToast(this.screen.host, "Device Owner снят", 0L, 6);
                // onResume redraws the menu after ownership has changed.
                this.screen.onResume();
                return unit;
        }
    }
}
