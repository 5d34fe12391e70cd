/*
 * Tracks package sets in preferences and runs uninstalls. updateStoreSet maintains the
 * "store_ours" string set. uninstallApp first removes the package from the allowed and background
 * sets, unhides it if it was hidden, and refreshes lock task packages when the app is device
 * owner. It then registers a PackageDeleteReceiver on an action unique to the package and gives
 * the package installer a broadcast PendingIntent for that action. The receiver restores the
 * removed permissions and the hidden state if the uninstall fails.
 */
package app.launcher;

import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import app.Strings;
import kotlin.collections.EmptySet;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;

public abstract class AppStore {
    public static final int INITIAL_VALUE;

    static {
        INITIAL_VALUE = 0;
        new HashMap<>();
        Collections.synchronizedSet(new HashSet<>());
    }

    /**
     * Builds a new set with the package added or removed and writes it back; a null stored set is
     * treated as empty.
     */
    public static final void updateStoreSet(String pkg, boolean add) {
        Set stored = AppPrefs.getPrefs().getStringSet("store_ours", EmptySet.INSTANCE);
        if (stored == null) {
            stored = EmptySet.INSTANCE;
        }
        AppPrefs.getPrefs().edit().putStringSet("store_ours", add ? SetsKt.plus(stored, (Object) pkg) : SetsKt.minus(stored, (Object) pkg)).apply();
    }

    public static final void uninstallApp(Context ctx, String pkg, Function1 onIntent, Function1 onResult) {
        Context appCtx = ctx.getApplicationContext();
        // Membership is recorded before removal so that the receiver can restore it after a failed
        // uninstall.
        boolean wasAllowed = AppPrefs.getAllowedApps().contains(pkg);
        boolean wasBackground = AppPrefs.getBackgroundApps().contains(pkg);
        boolean wasHidden = AppPrefs.getHiddenPkgs().contains(pkg);
        LinkedHashSet allowed = (LinkedHashSet) SetsKt.minus(AppPrefs.getAllowedApps(), (Object) pkg);
        AppPrefs.getPrefs().edit().putStringSet("allowed_apps", allowed).apply();
        LinkedHashSet background = (LinkedHashSet) SetsKt.minus(AppPrefs.getBackgroundApps(), (Object) pkg);
        AppPrefs.getPrefs().edit().putStringSet("background_apps", background).apply();
        if (wasHidden) {
            if (KioskManager.isDeviceOwner(appCtx)) {
                try {
                    appCtx.getSystemService(DevicePolicyManager.class).setApplicationHidden(KioskManager.getAdminComponent(appCtx), pkg, false);
                } catch (Exception unused) {
                }
            }
            // The hidden-list entry is dropped even when the app is not device owner and could not
            // unhide the package.
            AppPrefs.setHiddenPkgs(SetsKt.minus(AppPrefs.getHiddenPkgs(), pkg));
        }
        if (KioskManager.isDeviceOwner(appCtx)) {
            KioskManager.updateLockTaskPackages(appCtx);
        }
        // The package's hashCode is appended to the action, and the same hashCode serves as the
        // PendingIntent request code, so uninstalls of different packages get separate receivers
        // and intents.
        String action = Strings.concatInt(pkg.hashCode(), "com.belnovio.launcher.STORE_STATUS.del.");
        appCtx.registerReceiver(new PackageDeleteReceiver(onIntent, pkg, onResult, wasAllowed, appCtx, wasBackground, wasHidden), new IntentFilter(action), 4);
        // The intent names this app's package, so the status broadcast is delivered only to this
        // app's receiver.
        PendingIntent pi = PendingIntent.getBroadcast(appCtx, pkg.hashCode(), new Intent(action).setPackage(appCtx.getPackageName()), 167772160);
        appCtx.getPackageManager().getPackageInstaller().uninstall(pkg, pi.getIntentSender());
    }
}
