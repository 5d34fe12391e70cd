/*
 * Runs one of several MainActivity actions chosen by kind; callers such as ContextTask and
 * MainMenuActions queue it with runOnUiThread or handler.post. Several kinds share an action (3
 * and 8, 6 and 9, 13 and 14), so callers can use distinct numbers for the same step. Besides
 * delegating to activity methods, it kills background processes, locks the keypad on the idle
 * screen, restarts the accessibility service and reapplies stored tunes.
 */
package app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import app.actions.TelephonyMediaUtils;
import app.calls.CallHelper;
import app.launcher.AppController;
import app.launcher.AppPrefs;
import app.launcher.TonePlayer;

import com.belnovio.launcher.MainActivity;
import com.belnovio.launcher.core.NetSwitchService;

import format.PhoneUtilsKt;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class MainActivityTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public MainActivityTask(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    // Kill background processes of the tracked apps and Settings, sparing apps that manage their own calls
                    Context context = this.activity;
                    ActivityManager activityManager = context.getSystemService(ActivityManager.class);
                    Set set = AppPrefs.getLaunchedPackages();
                    Collection collection = kotlin.collections.CollectionsKt.listOf("com.android.settings");
                    // mapCapacity sizes the set from the combined count. LinkedHashSet keeps insertion
                    // order and drops duplicates, so Settings is visited once even if it is also
                    // tracked.
                    int capacity = kotlin.collections.MapsKt.mapCapacity(set.size() + collection.size());
                    LinkedHashSet packages = new LinkedHashSet<>(capacity);
                    packages.addAll(set);
                    packages.addAll(collection);
                    for (String packageName : (LinkedHashSet<String>) packages) {
                        if (context.getPackageManager().checkPermission("android.permission.MANAGE_OWN_CALLS", packageName) == 0) {
                            continue;
                        }
                        try {
                            activityManager.killBackgroundProcesses(packageName);
                        } catch (Exception ignored) {}
                    }
                    return;
                }
            case 1:
                this.activity.dismissToast(true);
                return;
            case 2:
                {
                    MainActivity mainActivity = this.activity;
                    // The keypad is locked only on the idle screen, when it is not already locked
                    // and no call is ringing; otherwise the task does nothing.
                    if (mainActivity.currentScreen() == mainActivity.getIdleScreen() && !TelephonyMediaUtils.keypadLocked && CallHelper.ringingCalls.isEmpty()) {
                        TelephonyMediaUtils.keypadLocked = true;
                        // unlockKeyMillis is reset to 0L together with the flag, before the view
                        // refresh.
                        TelephonyMediaUtils.unlockKeyMillis = 0L;
                        mainActivity.refreshView();
                    }
                    return;
                }
            case 3:
                this.activity.checkCallStatus();
                return;
            case 4:
                {
                    MainActivity mainActivity = this.activity;
                    // volumeOverlay is cleared before refreshView, so the refresh already sees the
                    // null value.
                    mainActivity.volumeOverlay = null;
                    mainActivity.refreshView();
                    return;
                }
            case 5:
                this.activity.applyFullscreen();
                return;
            case 6:
                this.activity.showInboxIfNeeded();
                return;
            case 7:
                this.activity.checkLicenseScreen();
                return;
            case 8:
                this.activity.checkCallStatus();
                return;
            case 9:
                this.activity.showInboxIfNeeded();
                return;
            case 10:
                this.activity.checkPollUpdate();
                return;
            case 11:
                this.activity.resetToHome();
                return;
            case 12:
                {
                    // Restart the accessibility service when it is enabled but not running
                    Context context = this.activity;
                    String string = Settings.Secure.getString(context.getContentResolver(), "enabled_accessibility_services");
                    // A null setting is replaced, so split always receives a String. The
                    // restart runs only when NetSwitchService's flattened component is in the
                    // result and its static instance is null.
                    if (kotlin.text.StringsKt.split(string == null ? "" : string, new char[]{':'}, false, 0)
                            .contains(new ComponentName(context.getPackageName(), "com.belnovio.launcher.core.NetSwitchService").flattenToString())) {
                        if (NetSwitchService.instance == null) {
                            AppController.restartAccessibility(context);
                        }
                    }
                    return;
                }
            case 13:
                {
                    // Tunes are applied with the application context rather than the activity
                    // itself.
                    Context applicationContext = this.activity.getApplicationContext();
                    TonePlayer.applyStoredTunes(applicationContext);
                    return;
                }
            case 14:
                {
                    Context applicationContext2 = this.activity.getApplicationContext();
                    TonePlayer.applyStoredTunes(applicationContext2);
                    return;
                }
            default:
                // Any kind above 14 shows the reboot hint about messenger notifications.
                MainActivity.showToast(this.activity, "Чтобы сообщения Telegram и MAX\nприходили сразу, перезагрузите телефон", 6000L, 4);
                return;
        }
    }
}
