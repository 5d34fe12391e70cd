/*
 * Puts the launcher into and out of a locked-down kiosk state through DevicePolicyManager when the
 * app is device owner, and keeps only the preference-based part when it is not. enableKiosk hides
 * every launchable package that is neither allowed nor protected, records them in the
 * hidden-package preference, sets the lock task allowlist and starts lock task. disableKiosk and
 * restoreDefaults undo this using that same record. The lockTaskPending flag links the calls that
 * temporarily widen the lock task allowlist to reapplyLockTaskIfPending, which narrows it again.
 * Helpers also resolve another launcher or SMS app, list launchable apps, grant runtime
 * permissions and start apps.
 */
package app.launcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import app.MainActivityTask;
import app.actions.UsageStatsHelper;
import com.belnovio.launcher.MainActivity;
import com.belnovio.launcher.core.AdminReceiver;
import com.belnovio.launcher.core.NetSwitchService;
import com.belnovio.launcher.demo.R;
import format.PhoneUtilsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.collections.SetsKt;
import kotlin.collections.builders.ListBuilder;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public abstract class KioskManager {
    /**
     * Set when the lock task allowlist has been widened with lockTaskExemptPackages.
     * reapplyLockTaskIfPending clears it and restores the narrower list from
     * updateLockTaskPackages.
     */
    public static boolean lockTaskPending;
    public static long lastEventTime;
    /**
     * enableKiosk never hides these packages, and getLaunchableApps never lists them.
     */
    public static final Set systemPackages = SetsKt.setOf(new String[]{"com.android.settings", "com.android.stk", "com.android.phone", "com.android.server.telecom"});
    /**
     * Part of the protected set. isProtectedPackage reports these as not hideable, and
     * setBackgroundAppAllowed never changes their visibility.
     */
    public static final Set messengerPackages = SetsKt.setOf(new String[]{"ru.oneme.app", "org.telegram.messenger", "org.telegram.messenger.web", "org.telegram.plus", "org.thunderdog.challegram", "com.whatsapp", "com.whatsapp.w4b", "com.viber.voip", "com.vkontakte.android", "ru.ok.android"});
    /**
     * Protected from hiding like the messengers, and always added to the lock task allowlist so
     * that picking a file still works inside lock task.
     */
    public static final Set filePickerPackages = SetsKt.setOf(new String[]{"com.android.documentsui", "com.google.android.documentsui"});
    /**
     * getExemptPackages adds these to the lock task allowlist only when the kiosk-install
     * preference is on.
     */
    public static final List packageInstallerPackages = CollectionsKt.listOf(new String[]{"com.android.packageinstaller", "com.google.android.packageinstaller"});
    /**
     * Only the widening paths, widenLockTask and startActivityOrFallback, add these;
     * updateLockTaskPackages never does. They stay reachable only until reapplyLockTaskIfPending
     * runs.
     */
    public static final List lockTaskExemptPackages = CollectionsKt.listOf(new String[]{"com.android.settings", "com.android.permissioncontroller", "com.google.android.permissioncontroller", "com.android.phone", "com.android.contacts"});

    /**
     * Undoes the home, SMS, settings and service changes the app made. Returns a "; "-joined list
     * of the steps that failed, or an empty string when all succeeded. Example: if setting the SMS
     * app and editing the service lists both throw, the result is "SMS; службы". Each step is
     * independent, so one failure does not stop the rest.
     */
    public static String restoreDefaults(Context context) {
        ComponentName home;
        ComponentName launchers;
        ArrayList arrayList = new ArrayList();
        boolean zIsDeviceOwner = isDeviceOwner(context);
        if (zIsDeviceOwner) {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(DevicePolicyManager.class);
            ComponentName adminComponent = getAdminComponent(context);
            // resolveLauncher skips this app's own package, so this is the other home app that
            // gets the home role back, or null if none exists.
            launchers = resolveLauncher(context, createHomeIntent());
            try {
                // Cleared first so that this app's own persistent home preference no longer wins
                // over the one added next.
                devicePolicyManager.clearPackagePersistentPreferredActivities(adminComponent, context.getPackageName());
            } catch (Exception unused2) {
            }
            if (launchers != null) {
                try {
                    devicePolicyManager.addPersistentPreferredActivity(adminComponent, getHomeIntentFilter(), launchers);
                } catch (Exception e) {
                    Log.w("BelnovioKiosk", "рабочий стол: " + e);
                    arrayList.add("рабочий стол");
                }
            } else {
                arrayList.add("системный рабочий стол не найден");
            }
            // An smsto: SENDTO intent finds SMS apps. Because resolveLauncher excludes this
            // package, the result is another SMS app. Nothing changes when none is found.
            Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:"));
            home = resolveLauncher(context, intent);
            if (home != null) {
                try {
                    devicePolicyManager.setDefaultSmsApplication(adminComponent, home.getPackageName());
                } catch (Exception unused4) {
                    arrayList.add("SMS");
                }
            }
        } else {
            // Without device owner the home app can't be set from code, so the message tells the
            // user to choose it in settings.
            arrayList.add("нет Device Owner: рабочий стол выберите в настройках");
        }
        ContentResolver contentResolver = context.getContentResolver();
        context.getPackageName();
        try {
            // Writing null deletes the stored value, so each key falls back to the system default.
            // These writes need WRITE_SECURE_SETTINGS, and their failures are ignored and not
            // reported.
            Settings.Global.putString(contentResolver, "power_button_long_press", null);
        } catch (Exception e2) {
        }
        try {
            Settings.Global.putString(contentResolver, "heads_up_notifications_enabled", null);
        } catch (Exception e3) {
        }
        try {
            Settings.Global.putString(contentResolver, "cached_apps_freezer", null);
        } catch (Exception e4) {
        }
        try {
            Settings.System.putString(contentResolver, "end_button_behavior", null);
        } catch (Exception e5) {
        }
        try {
            Settings.Secure.putString(contentResolver, "incall_power_button_behavior", null);
        } catch (Exception e6) {
        }
        try {
            String strFlattenToString = new ComponentName(context.getPackageName(), "com.belnovio.launcher.tel.MessengerListener").flattenToString();
            Intrinsics.checkNotNullExpressionValue(strFlattenToString, "flattenToString(...)");
            // The enabled lists are colon-separated flattened component names. Only this app's
            // entry is removed; the listeners and services of other apps are kept.
            String strRemoveComponent = removeComponent(Settings.Secure.getString(contentResolver, "enabled_notification_listeners"), strFlattenToString);
            Settings.Secure.putString(contentResolver, "enabled_notification_listeners", strRemoveComponent);
            String strFlattenToString2 = new ComponentName(context.getPackageName(), "com.belnovio.launcher.core.NetSwitchService").flattenToString();
            Intrinsics.checkNotNullExpressionValue(strFlattenToString2, "flattenToString(...)");
            String strRemoveComponent2 = removeComponent(Settings.Secure.getString(contentResolver, "enabled_accessibility_services"), strFlattenToString2);
            Settings.Secure.putString(contentResolver, "enabled_accessibility_services", strRemoveComponent2);
            // When no accessibility service remains, the master accessibility switch is turned off
            // too.
            if (strRemoveComponent2.length() == 0) {
                Settings.Secure.putInt(contentResolver, "accessibility_enabled", 0);
            }
        } catch (Exception unused5) {
            arrayList.add("службы");
        }
        try {
            // Flag 3 is FLAG_SYSTEM | FLAG_LOCK, so both the home-screen and lock-screen
            // wallpapers are reset.
            WallpaperManager.getInstance(context).clear(3);
            AppPrefs.getPrefs().edit().remove("splash_theme").apply();
        } catch (Exception e7) {
        }
        // An empty list joins to "", which callers can use to detect full success.
        return CollectionsKt.joinToString(arrayList, "; ", "", "", -1, "...", null);
    }

    /**
     * Acts at most once per widening. The flag is reset before the checks, so later calls do
     * nothing until widenLockTask or startActivityOrFallback set it again. The narrow allowlist
     * is restored only while kiosk is still on and the app is still device owner.
     */
    public static void reapplyLockTaskIfPending(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "ctx");
        if (lockTaskPending) {
            lockTaskPending = false;
            if (AppPrefs.isKiosk() && isDeviceOwner(activity)) {
                updateLockTaskPackages(activity);
            }
        }
    }

    /**
     * Turns the kiosk user restrictions on or off as a group. With z false every restriction is
     * cleared and the ADB setting is left as it is. Each restriction has its own try, so one
     * refused call does not skip the others. Does nothing without device owner.
     */
    public static void applyRestrictions(Context context, boolean z) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        if (!isDeviceOwner(context)) {
            return;
        }
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(DevicePolicyManager.class);
        ComponentName adminComponent = getAdminComponent(context);
        try {
            if (z) {
                devicePolicyManager.addUserRestriction(adminComponent, "no_safe_boot");
            } else {
                devicePolicyManager.clearUserRestriction(adminComponent, "no_safe_boot");
            }
        } catch (Exception unused) {
        }
        // Unknown-source installs stay allowed in kiosk when the kiosk-install preference is on.
        // Example: z true and isKioskInstall true give false, so the restriction is cleared.
        boolean z2 = z && !AppPrefs.isKioskInstall();
        try {
            if (z2) {
                devicePolicyManager.addUserRestriction(adminComponent, "no_install_unknown_sources_globally");
            } else {
                devicePolicyManager.clearUserRestriction(adminComponent, "no_install_unknown_sources_globally");
            }
        } catch (Exception unused2) {
        }
        // The kiosk_adb preference, false by default, keeps debugging available even while kiosk
        // is on.
        boolean z3 = z && !AppPrefs.getBoolean2("kiosk_adb", false);
        try {
            if (z3) {
                devicePolicyManager.addUserRestriction(adminComponent, "no_debugging_features");
            } else {
                devicePolicyManager.clearUserRestriction(adminComponent, "no_debugging_features");
            }
        } catch (Exception unused3) {
        }
        // ADB is switched off through the global setting only in the case where the debugging
        // restriction was just added.
        if (z3) {
            try {
                devicePolicyManager.setGlobalSetting(adminComponent, "adb_enabled", "0");
            } catch (Exception unused4) {
            }
        }
    }

    /**
     * Runs only while the launcher_off flag is set, which exitKiosk and requestUninstall do. The
     * flag is reset first, so a second call returns at once. With device owner it takes the home
     * and SMS roles back from the other launcher, grants permissions and routes the call button;
     * the system setting writes below run in every case.
     */
    public static void finishSetup(MainActivity activity) {
        if (!AppPrefs.isLauncherOff()) {
            return;
        }
        AppPrefs.putBoolean2("launcher_off", false);
        if (isDeviceOwner(activity)) {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) activity.getSystemService(DevicePolicyManager.class);
            ComponentName adminComponent = getAdminComponent(activity);
            ComponentName componentNameResolveLauncher = resolveLauncher(activity, createHomeIntent());
            if (componentNameResolveLauncher != null) {
                try {
                    // Clears the other launcher's persistent preference, the counterpart of what
                    // restoreDefaults added for it.
                    devicePolicyManager.clearPackagePersistentPreferredActivities(adminComponent, componentNameResolveLauncher.getPackageName());
                } catch (Exception unused) {
                }
            }
            try {
                devicePolicyManager.setDefaultSmsApplication(adminComponent, activity.getPackageName());
            } catch (Exception unused2) {
            }
            try {
                devicePolicyManager.addPersistentPreferredActivity(adminComponent, getHomeIntentFilter(), new ComponentName(activity, (Class<?>) MainActivity.class));
            } catch (Exception unused3) {
            }
            // Permissions are granted before setupCallButton, whose settings write needs
            // WRITE_SECURE_SETTINGS.
            grantRequiredPermissions(activity);
            setupCallButton(activity);
        }
        // These settings writes run whether or not the app is device owner, and each failure is
        // ignored.
        ContentResolver contentResolver = activity.getContentResolver();
        try {
            Settings.Global.putInt(contentResolver, "heads_up_notifications_enabled", 0);
        } catch (Exception unused4) {
        }
        // In the device owner branch, setupCallButton has usually just disabled the freezer, so
        // this call finds it already disabled and changes nothing.
        disableCachedAppsFreezer(activity);
        try {
            // restoreDefaults later resets the end-button and in-call power-button values written
            // here by writing null.
            Settings.System.putInt(contentResolver, "end_button_behavior", 1);
        } catch (Exception unused5) {
        }
        try {
            Settings.Secure.putInt(contentResolver, "incall_power_button_behavior", 2);
        } catch (Exception unused6) {
        }
        NetSwitchService netSwitchService = NetSwitchService.instance;
        AppController.startServices(activity);
        Context applicationContext = activity.getApplicationContext();
        PhoneUtilsKt.startNamedThread(false, "splash", new DeferredAction(0, applicationContext), 23);
        AppPrefs.putBoolean2("setup_done", false);
    }

    /**
     * Order matters. Kiosk mode and the defaults are undone while the app is still device owner,
     * because every DevicePolicyManager call needs that status, so clearDeviceOwnerApp comes last.
     * The failure text from restoreDefaults is discarded here.
     */
    public static void removeDeviceOwner(Context context, Activity activity) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        disableKiosk(context, activity);
        restoreDefaults(context);
        if (isDeviceOwner(context)) {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(DevicePolicyManager.class);
            ComponentName adminComponent = getAdminComponent(context);
            try {
                // Unblocking uninstall lets the DELETE intent sent afterwards by requestUninstall
                // remove the app.
                devicePolicyManager.setUninstallBlocked(adminComponent, context.getPackageName(), false);
            } catch (Exception unused) {
            }
            try {
                devicePolicyManager.clearPackagePersistentPreferredActivities(adminComponent, context.getPackageName());
            } catch (Exception unused2) {
            }
            try {
                devicePolicyManager.clearDeviceOwnerApp(context.getPackageName());
            } catch (Exception unused3) {
            }
        }
    }

    /**
     * Returns the system intent that asks the user to grant the named role. The caller must start
     * it.
     */
    public static Intent createRoleRequestIntent(Context context, String str) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        Object systemService = context.getSystemService(RoleManager.class);
        Intrinsics.checkNotNullExpressionValue(systemService, "getSystemService(...)");
        Intent intentCreateRequestRoleIntent = ((RoleManager) systemService).createRequestRoleIntent(str);
        Intrinsics.checkNotNullExpressionValue(intentCreateRequestRoleIntent, "createRequestRoleIntent(...)");
        return intentCreateRequestRoleIntent;
    }

    /**
     * Saves the allowed-apps change first, even without device owner, so the soft kiosk menu
     * follows it. In full kiosk the package is hidden when disallowed unless it is protected, and
     * unhidden when allowed. The hidden record is kept in step, and the lock task allowlist is
     * rebuilt so an allowed app can run inside lock task. Example: disallowing a messenger gives
     * z2 false, so it stays visible and is removed from the record.
     */
    public static void setAppAllowed(Context context, String str, boolean z) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        Intrinsics.checkNotNullParameter(str, "pkg");
        LinkedHashSet linkedHashSetPlus = (LinkedHashSet) (z ? SetsKt.plus(AppPrefs.getAllowedApps(), str) : SetsKt.minus(AppPrefs.getAllowedApps(), str));
        AppPrefs.getPrefs().edit().putStringSet("allowed_apps", linkedHashSetPlus).apply();
        if (!isDeviceOwner(context)) {
            return;
        }
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(DevicePolicyManager.class);
        ComponentName adminComponent = getAdminComponent(context);
        if (AppPrefs.isKiosk()) {
            boolean z2 = !z && !isProtectedPackage(str);
            try {
                devicePolicyManager.setApplicationHidden(adminComponent, str, z2);
            } catch (Exception unused) {
            }
            Set hiddenPkgs = AppPrefs.getHiddenPkgs();
            // Keeping the record in step lets disableKiosk later unhide exactly the packages
            // hidden here.
            AppPrefs.setHiddenPkgs(z2 ? SetsKt.plus(hiddenPkgs, str) : SetsKt.minus(hiddenPkgs, str));
            updateLockTaskPackages(context);
        }
    }

    /**
     * Saves the background-apps preference in every case. In full kiosk, allowing a package
     * unhides it and revoking hides it again. Menu-allowed apps, messengers and file pickers are
     * skipped. Being on this list also makes isProtectedPackage true, so enableKiosk will not hide
     * the package later.
     */
    public static void setBackgroundAppAllowed(Context context, String str, boolean z) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        Intrinsics.checkNotNullParameter(str, "pkg");
        Set backgroundApps = AppPrefs.getBackgroundApps();
        LinkedHashSet linkedHashSetPlus = (LinkedHashSet) (z ? SetsKt.plus(backgroundApps, str) : SetsKt.minus(backgroundApps, str));
        AppPrefs.getPrefs().edit().putStringSet("background_apps", linkedHashSetPlus).apply();
        if (isDeviceOwner(context) && AppPrefs.isKiosk() && !AppPrefs.getAllowedApps().contains(str) && !messengerPackages.contains(str) && !filePickerPackages.contains(str)) {
            boolean z2 = !z;
            try {
                Object systemService = context.getSystemService(DevicePolicyManager.class);
                Intrinsics.checkNotNullExpressionValue(systemService, "getSystemService(...)");
                ((DevicePolicyManager) systemService).setApplicationHidden(getAdminComponent(context), str, z2);
            } catch (Exception unused) {
            }
            Set hiddenPkgs = AppPrefs.getHiddenPkgs();
            AppPrefs.setHiddenPkgs(!z ? SetsKt.plus(hiddenPkgs, str) : SetsKt.minus(hiddenPkgs, str));
        }
    }

    public static ComponentName resolveLauncher(Context context, Intent intent) {
        Object componentInfo;
        // 65536 is MATCH_DEFAULT_ONLY, so only activities that declare CATEGORY_DEFAULT count, as
        // for an implicit start. This app's own activities are then dropped, so the result is null
        // when only this app, or nothing, handles the intent.
        List<ResolveInfo> listQueryIntentActivities = context.getPackageManager().queryIntentActivities(intent, 65536);
        Intrinsics.checkNotNullExpressionValue(listQueryIntentActivities, "queryIntentActivities(...)");
        ArrayList arrayList = new ArrayList();
        for (Object obj : listQueryIntentActivities) {
            if (!Intrinsics.areEqual(((ResolveInfo) obj).activityInfo.packageName, context.getPackageName())) {
                arrayList.add(obj);
            }
        }
        // This sort order decides which candidate is taken when no system app is among them.
        Iterable iterableSortedWith = CollectionsKt.sortedWith(arrayList, new SwitchComparator(7));
        ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterableSortedWith, 10));
        Iterator it = iterableSortedWith.iterator();
        while (it.hasNext()) {
            arrayList2.add(((ResolveInfo) it.next()).activityInfo);
        }
        // Prefer a system application, otherwise take the first candidate
        Iterator it2 = arrayList2.iterator();
        while (true) {
            if (!it2.hasNext()) {
                componentInfo = null;
                break;
            }
            componentInfo = it2.next();
            // Flag bit 1 is ApplicationInfo.FLAG_SYSTEM.
            if ((((ActivityInfo) componentInfo).applicationInfo.flags & 1) != 0) {
                break;
            }
        }
        ActivityInfo activityInfo = (ActivityInfo) componentInfo;
        if (activityInfo == null && ((activityInfo = (ActivityInfo) CollectionsKt.firstOrNull(arrayList2)) == null || (activityInfo = (ActivityInfo) CollectionsKt.firstOrNull(arrayList2)) == null)) {
            return null;
        }
        return new ComponentName(activityInfo.packageName, activityInfo.name);
    }

    /**
     * Releases device ownership, then opens the system uninstall screen for this app. If the
     * lic_cid preference is positive, ActionRunnable(1) first runs on a new thread, which is
     * waited on for at most 2.5 seconds. Uninstall goes ahead whether or not that thread finished.
     */
    public static void requestUninstall(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "act");
        if (AppPrefs.getPrefs().getLong("lic_cid", 0L) > 0) {
            Thread thread = new Thread(new ActionRunnable(1, activity));
            thread.start();
            try {
                thread.join(2500L);
            } catch (Exception unused) {
            }
        }
        removeDeviceOwner(activity, activity);
        // Marks setup as needed again, so finishSetup runs if the app is kept and opened again.
        AppPrefs.putBoolean2("launcher_off", true);
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        try {
            // 268435456 is FLAG_ACTIVITY_NEW_TASK. If nothing handles DELETE, the app details
            // settings screen is opened instead.
            activity.startActivity(new Intent("android.intent.action.DELETE", uri).addFlags(268435456));
        } catch (Exception unused2) {
            startActivityOrFallback(activity, new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri));
        }
    }

    /**
     * Sets the narrow lock task allowlist: this app, the allowed apps, the file pickers and, with
     * kiosk install on, the package installers. Unlike the widening paths it leaves out
     * lockTaskExemptPackages. Any failure, including a lack of device owner, is swallowed.
     */
    public static void updateLockTaskPackages(Context context) {
        try {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(DevicePolicyManager.class);
            ComponentName adminComponent = getAdminComponent(context);
            ArrayList arrayListPlus = (ArrayList) CollectionsKt.plus(CollectionsKt.plus(PhoneUtilsKt.singletonListOf(context.getPackageName()), AppPrefs.getAllowedApps()), filePickerPackages);
            int i = RootBinaryPaths.defaultFlags;
            EmptyList emptyList = EmptyList.INSTANCE;
            devicePolicyManager.setLockTaskPackages(adminComponent, (String[]) CollectionsKt.distinct(CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.plus(arrayListPlus, emptyList), getExemptPackages()), emptyList)).toArray(new String[0]));
        } catch (Exception unused) {
        }
    }

    /**
     * Drops every entry equal to str2, and every blank entry, from a colon-separated list.
     * Example: removing "b/.Y" from "a/.X::b/.Y" splits it into "a/.X", "" and "b/.Y" and joins
     * the result back to "a/.X". A null list gives "".
     */
    public static String removeComponent(String str, String str2) {
        Iterable iterableSplit = StringsKt.split(str == null ? "" : str, new char[]{':'}, false, 0);
        ArrayList arrayList = new ArrayList();
        for (Object obj : iterableSplit) {
            String str3 = (String) obj;
            if (!StringsKt.isBlank(str3) && !str3.equals(str2)) {
                arrayList.add(obj);
            }
        }
        return CollectionsKt.joinToString(arrayList, ":", "", "", -1, "...", null);
    }

    /**
     * The admin receiver component that identifies this app in every DevicePolicyManager call.
     */
    public static ComponentName getAdminComponent(Context context) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        return new ComponentName(context, (Class<?>) AdminReceiver.class);
    }

    /**
     * Acts only in full kiosk. Passing true lifts the restriction. Passing false restores it
     * unless the kiosk-install preference is on; in that case the current state is left alone.
     */
    public static void setUnknownSourcesAllowed(Context context, boolean z) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        if (AppPrefs.isKiosk() && isDeviceOwner(context)) {
            try {
                if (z) {
                    ((DevicePolicyManager) context.getSystemService(DevicePolicyManager.class)).clearUserRestriction(getAdminComponent(context), "no_install_unknown_sources_globally");
                } else if (!AppPrefs.isKioskInstall()) {
                    ((DevicePolicyManager) context.getSystemService(DevicePolicyManager.class)).addUserRestriction(getAdminComponent(context), "no_install_unknown_sources_globally");
                }
            } catch (Exception unused) {
            }
        }
    }

    /**
     * In full kiosk, widens the lock task allowlist with lockTaskExemptPackages so that system
     * screens such as settings or contacts can open. It also sets lockTaskPending so that
     * reapplyLockTaskIfPending narrows the list later. Outside full kiosk it only leaves lock task
     * if lock task is active. It never starts lock task.
     */
    public static void widenLockTask(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "act");
        if (AppPrefs.isKiosk() && isDeviceOwner(activity)) {
            try {
                DevicePolicyManager devicePolicyManager = (DevicePolicyManager) activity.getSystemService(DevicePolicyManager.class);
                ComponentName adminComponent = getAdminComponent(activity);
                ArrayList arrayListPlus = (ArrayList) CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.plus(PhoneUtilsKt.singletonListOf(activity.getPackageName()), AppPrefs.getAllowedApps()), lockTaskExemptPackages), filePickerPackages);
                int i = RootBinaryPaths.defaultFlags;
                devicePolicyManager.setLockTaskPackages(adminComponent, (String[]) CollectionsKt.distinct(CollectionsKt.plus(CollectionsKt.plus(arrayListPlus, EmptyList.INSTANCE), getExemptPackages())).toArray(new String[0]));
                lockTaskPending = true;
            } catch (Exception unused) {
            }
        } else {
            try {
                if (isInLockTask(activity)) {
                    activity.stopLockTask();
                }
            } catch (Exception unused2) {
            }
        }
    }

    /**
     * Builds the list for choosing allowed apps. It combines the launcher packages with the hidden
     * and allowed records, because hidden packages no longer show up in the launcher query.
     * Duplicates collapse in the set, and this app and systemPackages are dropped. Each package is
     * paired with its label, or with its package name when the lookup fails.
     */
    public static List getLaunchableApps(Context context) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> listQueryIntentActivities = packageManager.queryIntentActivities(new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER"), 0);
        Intrinsics.checkNotNullExpressionValue(listQueryIntentActivities, "queryIntentActivities(...)");
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(listQueryIntentActivities, 10));
        Iterator it = listQueryIntentActivities.iterator();
        while (it.hasNext()) {
            arrayList.add(((ResolveInfo) it.next()).activityInfo.packageName);
        }
        Set set = CollectionsKt.toSet(CollectionsKt.plus(CollectionsKt.plus(arrayList, AppPrefs.getHiddenPkgs()), AppPrefs.getAllowedApps()));
        ArrayList arrayList2 = new ArrayList();
        for (Object obj : set) {
            String str = (String) obj;
            if (!Intrinsics.areEqual(str, context.getPackageName()) && !systemPackages.contains(str)) {
                arrayList2.add(obj);
            }
        }
        ArrayList arrayList3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList2, 10));
        Iterator it2 = arrayList2.iterator();
        while (it2.hasNext()) {
            String str2 = (String) it2.next();
            String strValueOf = str2;
            try {
                // 8192 is MATCH_UNINSTALLED_PACKAGES, which lets the lookup also return packages
                // hidden by setApplicationHidden.
                strValueOf = packageManager.getApplicationInfo(str2, 8192).loadLabel(packageManager).toString();
            } catch (Exception unused) {
            }
            Intrinsics.checkNotNull(str2);
            Intrinsics.checkNotNull(strValueOf);
            arrayList3.add(new NamePair(str2, strValueOf));
        }
        return CollectionsKt.sortedWith(arrayList3, new SwitchComparator(6));
    }

    /**
     * Leaves lock task and clears the kiosk flag. With device owner it also re-enables the status
     * bar and keyguard, clears the lock task features and restrictions, and unhides every package
     * in the hidden record. activity may be null, and then lock task is not stopped.
     */
    public static void disableKiosk(Context context, Activity activity) {
        try {
            if (activity != null && isInLockTask(activity)) {
                activity.stopLockTask();
            }
        } catch (Exception unused) {
        }
        AppPrefs.putBoolean2("kiosk", false);
        if (isDeviceOwner(context)) {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(DevicePolicyManager.class);
            ComponentName adminComponent = getAdminComponent(context);
            devicePolicyManager.setStatusBarDisabled(adminComponent, false);
            devicePolicyManager.setKeyguardDisabled(adminComponent, false);
            devicePolicyManager.setLockTaskFeatures(adminComponent, 0);
            applyRestrictions(context, false);
            DevicePolicyManager devicePolicyManager2 = (DevicePolicyManager) context.getSystemService(DevicePolicyManager.class);
            ComponentName adminComponent2 = getAdminComponent(context);
            for (String str : (Set<String>) AppPrefs.getHiddenPkgs()) {
                try {
                    devicePolicyManager2.setApplicationHidden(adminComponent2, str, false);
                } catch (Exception unused2) {
                }
            }
            // The record is emptied after the loop, so a package that failed to unhide is dropped
            // from it as well.
            AppPrefs.setHiddenPkgs(EmptySet.INSTANCE);
            // With an empty allowlist, no package may enter lock task any more.
            devicePolicyManager.setLockTaskPackages(adminComponent, new String[0]);
        }
    }

    /**
     * Returns a status message for the user. Without device owner only the preference flags are
     * set, giving the soft kiosk whose menu shows just allowed apps. With device owner the order
     * is: grant permissions, set the allowlist, configure lock task, status bar and keyguard, take
     * the home role, block uninstall, hide other apps, save state, add restrictions, and finally
     * call startLockTask.
     */
    public static String enableKiosk(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "act");
        // If this check fails, nothing is changed.
        if (!SceneRenderer.verifySignature(activity)) {
            return "Приложение изменено";
        }
        if (!isDeviceOwner(activity)) {
            AppPrefs.putBoolean2("kiosk", true);
            AppPrefs.putBoolean2("launcher_off", false);
            return "Включено: в меню только разрешённые приложения. Полный режим — с правами владельца устройства";
        }
        if (!isDeviceOwner(activity)) {
            return "Нет прав Device Owner";
        }
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) activity.getSystemService(DevicePolicyManager.class);
        ComponentName adminComponent = getAdminComponent(activity);
        grantRequiredPermissions(activity);
        // This package must be on the allowlist before startLockTask; otherwise the system falls
        // back to screen pinning, which asks the user to confirm.
        updateLockTaskPackages(activity);
        // 20 is LOCK_TASK_FEATURE_HOME (4) plus LOCK_TASK_FEATURE_GLOBAL_ACTIONS (16). The home
        // button and power menu stay available, while system info, notifications, overview and
        // keyguard do not.
        devicePolicyManager.setLockTaskFeatures(adminComponent, 20);
        devicePolicyManager.setStatusBarDisabled(adminComponent, true);
        // The result chooses the final message. The call returns false when a secure lock screen
        // is set, because it can't disable that.
        boolean keyguardDisabled = devicePolicyManager.setKeyguardDisabled(adminComponent, true);
        IntentFilter intentFilter = new IntentFilter("android.intent.action.MAIN");
        intentFilter.addCategory("android.intent.category.HOME");
        intentFilter.addCategory("android.intent.category.DEFAULT");
        devicePolicyManager.addPersistentPreferredActivity(adminComponent, intentFilter, new ComponentName(activity, (Class<?>) MainActivity.class));
        devicePolicyManager.setUninstallBlocked(adminComponent, activity.getPackageName(), true);
        DevicePolicyManager devicePolicyManager2 = (DevicePolicyManager) activity.getSystemService(DevicePolicyManager.class);
        ComponentName adminComponent2 = getAdminComponent(activity);
        List<ResolveInfo> listQueryIntentActivities = activity.getPackageManager().queryIntentActivities(new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER"), 0);
        Intrinsics.checkNotNullExpressionValue(listQueryIntentActivities, "queryIntentActivities(...)");
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(listQueryIntentActivities, 10));
        Iterator it = listQueryIntentActivities.iterator();
        while (it.hasNext()) {
            arrayList.add(((ResolveInfo) it.next()).activityInfo.packageName);
        }
        Set set = CollectionsKt.toSet(arrayList);
        // Starts from the existing record so that packages hidden in an earlier session stay
        // recorded.
        HashSet hashSet = new HashSet(AppPrefs.getHiddenPkgs());
        Set allowedApps = AppPrefs.getAllowedApps();
        Iterator it2 = set.iterator();
        while (it2.hasNext()) {
            String str = (String) it2.next();
            if (!Intrinsics.areEqual(str, activity.getPackageName()) && !systemPackages.contains(str) && !allowedApps.contains(str)) {
                Intrinsics.checkNotNull(str);
                if (!isProtectedPackage(str)) {
                    try {
                        // A package is recorded only when hiding it reported success, so
                        // disableKiosk never tries to unhide a package this code did not hide.
                        if (devicePolicyManager2.setApplicationHidden(adminComponent2, str, true)) {
                            hashSet.add(str);
                        }
                    } catch (Exception unused3) {
                    }
                }
            }
        }
        AppPrefs.setHiddenPkgs(hashSet);
        AppPrefs.putBoolean2("kiosk", true);
        AppPrefs.putBoolean2("launcher_off", false);
        applyRestrictions(activity, true);
        activity.startLockTask();
        // A false keyguard result selects the message asking the user to remove the PIN or pattern
        // lock.
        return keyguardDisabled ? "Режим «кирпича» включён" : "Включено. Снимите PIN/графический ключ экрана блокировки";
    }

    /**
     * Finds an FM radio app. It first checks a fixed list of package names in order, then takes
     * any installed package whose name contains "fmradio" or ends with ".fm", ignoring case.
     * Example: "com.vendor.FM" matches the suffix rule. Returns null when nothing matches or the
     * package query fails.
     */
    public static String findFmRadioPackage(Context context) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        PackageManager packageManager = context.getPackageManager();
        Iterator it = CollectionsKt.listOf(new String[]{"com.android.fmradio", "com.mediatek.fmradio", "com.duoqin.fmradio", "com.caf.fmradio", "com.sprd.fmradio", "com.qin.fmradio", "com.miui.fm"}).iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            String str = (String) it.next();
            try {
                // getApplicationInfo throws when the package is absent, so reaching the return
                // means the package is installed.
                packageManager.getApplicationInfo(str, 8192);
                return str;
            } catch (Exception unused) {
            }
        }
        try {
            List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(8192);
            Intrinsics.checkNotNullExpressionValue(installedApplications, "getInstalledApplications(...)");
            ArrayList<String> arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(installedApplications, 10));
            Iterator it2 = installedApplications.iterator();
            while (it2.hasNext()) {
                arrayList.add(((ApplicationInfo) it2.next()).packageName);
            }
            for (String str2 : arrayList) {
                Intrinsics.checkNotNull(str2);
                if (StringsKt.contains(str2, "fmradio", true) || StringsKt.endsWith(str2, ".fm", true)) {
                    return str2;
                }
            }
            return null;
        } catch (Exception unused2) {
            return null;
        }
    }

    /**
     * Lists the runtime permissions the launcher needs, chosen by SDK level. From 33 the media
     * permissions replace READ_EXTERNAL_STORAGE and POST_NOTIFICATIONS is added; BLUETOOTH_CONNECT
     * is added from 31. That gives 18 entries from 33 and 15 on 31 or 32. The list is made
     * read-only before it is returned.
     */
    public static List getRequiredPermissions() {
        ListBuilder permissionList = new ListBuilder(10);
        permissionList.add("android.permission.READ_CONTACTS");
        permissionList.add(Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE");
        if (Build.VERSION.SDK_INT >= 33) {
            permissionList.add("android.permission.READ_MEDIA_AUDIO");
        }
        if (Build.VERSION.SDK_INT >= 33) {
            permissionList.add("android.permission.READ_MEDIA_VIDEO");
        }
        permissionList.add("android.permission.WRITE_CONTACTS");
        permissionList.add("android.permission.CALL_PHONE");
        permissionList.add("android.permission.READ_CALL_LOG");
        permissionList.add("android.permission.WRITE_CALL_LOG");
        permissionList.add("android.permission.READ_PHONE_STATE");
        permissionList.add("android.permission.READ_PHONE_NUMBERS");
        permissionList.add("android.permission.SEND_SMS");
        permissionList.add("android.permission.RECEIVE_SMS");
        permissionList.add("android.permission.READ_SMS");
        permissionList.add("android.permission.RECEIVE_MMS");
        permissionList.add("android.permission.RECEIVE_WAP_PUSH");
        if (Build.VERSION.SDK_INT >= 33) {
            permissionList.add("android.permission.POST_NOTIFICATIONS");
        }
        permissionList.add("android.permission.RECORD_AUDIO");
        if (Build.VERSION.SDK_INT >= 31) {
            permissionList.add("android.permission.BLUETOOTH_CONNECT");
        }
        // Freeze the list; an empty one is replaced by the shared empty instance
        return permissionList.build();
    }

    /**
     * With device owner, grants each required permission silently with grant state 1,
     * PERMISSION_GRANT_STATE_GRANTED. Each permission has its own try, so a refused entry does not
     * skip the rest. Location is granted only when wx_on is true and wx_phone, true by default, is
     * also true. WRITE_SECURE_SETTINGS, which the Settings writes elsewhere here need, is
     * requested last.
     */
    public static void grantRequiredPermissions(Context context) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        if (!isDeviceOwner(context)) {
            return;
        }
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(DevicePolicyManager.class);
        ListIterator it = getRequiredPermissions().listIterator(0);
        while (it.hasNext()) {
            String str = (String) it.next();
            try {
                devicePolicyManager.setPermissionGrantState(getAdminComponent(context), context.getPackageName(), str, 1);
            } catch (Exception unused) {
            }
        }
        if (Build.VERSION.SDK_INT >= 33) {
            try {
                devicePolicyManager.setPermissionGrantState(getAdminComponent(context), context.getPackageName(), "android.permission.READ_MEDIA_VIDEO", 1);
            } catch (Exception unused2) {
            }
        }
        isDeviceOwner(context);
        if (AppPrefs.getPrefs().getBoolean("wx_on", false) && AppPrefs.getPrefs().getBoolean("wx_phone", true)) {
            grantLocationPermissions(context);
        }
        try {
            devicePolicyManager.setPermissionGrantState(getAdminComponent(context), context.getPackageName(), "android.permission.WRITE_SECURE_SETTINGS", 1);
        } catch (Exception unused3) {
        }
    }

    /**
     * Grants coarse and fine location when the app is device owner. Returns whether coarse
     * location is granted now, so without device owner it just reports the current state.
     */
    public static boolean grantLocationPermissions(Context context) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        if (isDeviceOwner(context)) {
            Iterator it = CollectionsKt.listOf(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}).iterator();
            while (it.hasNext()) {
                try {
                    Object systemService = context.getSystemService(DevicePolicyManager.class);
                    Intrinsics.checkNotNullExpressionValue(systemService, "getSystemService(...)");
                    ((DevicePolicyManager) systemService).setPermissionGrantState(getAdminComponent(context), context.getPackageName(), (String) it.next(), 1);
                } catch (Exception unused) {
                }
            }
        }
        return context.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == 0;
    }

    /**
     * Used with addPersistentPreferredActivity to claim the home role; createHomeIntent is the
     * intent form used to resolve and start a launcher.
     */
    public static IntentFilter getHomeIntentFilter() {
        IntentFilter intentFilter = new IntentFilter("android.intent.action.MAIN");
        intentFilter.addCategory("android.intent.category.HOME");
        intentFilter.addCategory("android.intent.category.DEFAULT");
        return intentFilter;
    }

    public static Intent createHomeIntent() {
        Intent intentAddCategory = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME");
        Intrinsics.checkNotNullExpressionValue(intentAddCategory, "addCategory(...)");
        return intentAddCategory;
    }

    /**
     * Any state other than LOCK_TASK_MODE_NONE counts, so screen pinning also returns true.
     */
    public static boolean isInLockTask(Context context) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        Object systemService = context.getSystemService(ActivityManager.class);
        Intrinsics.checkNotNullExpressionValue(systemService, "getSystemService(...)");
        return ((ActivityManager) systemService).getLockTaskModeState() != 0;
    }

    /**
     * Package installers join the allowlist only when kiosk install is allowed, so installs can
     * run inside lock task.
     */
    public static List getExemptPackages() {
        return !AppPrefs.isKioskInstall() ? EmptyList.INSTANCE : packageInstallerPackages;
    }

    public static boolean isDialerRoleHeld(Context context) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        Object systemService = context.getSystemService(RoleManager.class);
        Intrinsics.checkNotNullExpressionValue(systemService, "getSystemService(...)");
        return ((RoleManager) systemService).isRoleHeld("android.app.role.DIALER");
    }

    public static boolean isHomeRoleHeld(Context context) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        Object systemService = context.getSystemService(RoleManager.class);
        Intrinsics.checkNotNullExpressionValue(systemService, "getSystemService(...)");
        return ((RoleManager) systemService).isRoleHeld("android.app.role.HOME");
    }

    /**
     * Checks this package in particular. When this is false, most methods here return early or do
     * only their preference part.
     */
    public static boolean isDeviceOwner(Context context) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        Object systemService = context.getSystemService(DevicePolicyManager.class);
        Intrinsics.checkNotNullExpressionValue(systemService, "getSystemService(...)");
        return ((DevicePolicyManager) systemService).isDeviceOwnerApp(context.getPackageName());
    }

    public static boolean isSmsRoleHeld(Context context) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        Object systemService = context.getSystemService(RoleManager.class);
        Intrinsics.checkNotNullExpressionValue(systemService, "getSystemService(...)");
        return ((RoleManager) systemService).isRoleHeld("android.app.role.SMS");
    }

    /**
     * Sets cached_apps_freezer to "disabled" and returns true only when that write changed the
     * value. Returns false when Play services is installed, when the value is already "disabled",
     * or when the read or write throws.
     */
    public static boolean disableCachedAppsFreezer(MainActivity activity) {
        boolean z;
        try {
            // Only done on devices without Google Play services
            activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return false;
        } catch (Exception unused) {
            try {
                ContentResolver contentResolver = activity.getContentResolver();
                if (Intrinsics.areEqual(Settings.Global.getString(contentResolver, "cached_apps_freezer"), "disabled")) {
                    z = false;
                } else {
                    Settings.Global.putString(contentResolver, "cached_apps_freezer", "disabled");
                    z = true;
                }
                return z;
            } catch (Exception unused2) {
                return false;
            }
        }
    }

    /**
     * enableKiosk and setAppAllowed never hide a protected package: the messengers, the file
     * pickers and anything on the background-apps list.
     */
    public static boolean isProtectedPackage(String str) {
        Intrinsics.checkNotNullParameter(str, "pkg");
        if (messengerPackages.contains(str) || filePickerPackages.contains(str)) {
            return true;
        }
        int i = RootBinaryPaths.defaultFlags;
        return AppPrefs.getBackgroundApps().contains(str);
    }

    /**
     * Starts an app's launch activity and returns true, or returns false when the app has no
     * launch intent or starting it throws. Animations are suppressed when transitions are off. An
     * existing task for the app is reused through SceneRenderer.openHostTask; otherwise the
     * activity's launch mode and document mode choose between openHostTask and a plain
     * startActivity.
     */
    public static boolean launchApp(Activity activity, String str) {
        ActivityInfo activityInfo = null;
        Bundle bundle = null;
        Intrinsics.checkNotNullParameter(activity, "act");
        Intrinsics.checkNotNullParameter(str, "pkg");
        try {
            Intent launchIntentForPackage = activity.getPackageManager().getLaunchIntentForPackage(str);
            if (launchIntentForPackage != null) {
                if (!AppPrefs.isTransitions()) {
                    ActivityOptions activityOptionsMakeCustomAnimation = ActivityOptions.makeCustomAnimation(activity, R.anim.none, R.anim.none);
                    if (Build.VERSION.SDK_INT >= 33) {
                        SplashScreen.noSplashScreen(activityOptionsMakeCustomAnimation);
                    }
                    bundle = activityOptionsMakeCustomAnimation.toBundle();
                    Intrinsics.checkNotNullExpressionValue(bundle, "toBundle(...)");
                }
                if (SceneRenderer.findAppTask(activity, str) != null) {
                    SceneRenderer.openHostTask(activity, str, bundle);
                } else {
                    // Stays -1 when the activity has to be started directly
                    int documentLaunchMode = -1;
                    try {
                        Intent launchIntentForPackage2 = activity.getPackageManager().getLaunchIntentForPackage(str);
                        if (launchIntentForPackage2 != null) {
                            ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(launchIntentForPackage2, 0);
                            if (resolveInfo != null) {
                                activityInfo = resolveInfo.activityInfo;
                            }
                        }
                        if (activityInfo != null) {
                            int i = activityInfo.launchMode;
                            // Launch modes 2, 3 and 4 (singleTask, singleInstance, and
                            // singleInstancePerTask from API 31) keep -1 and start directly.
                            // Example: launchMode 0 with documentLaunchMode 0 (none) goes to
                            // openHostTask when isStoppable is false.
                            if (i != 2 && i != 3 && !(Build.VERSION.SDK_INT >= 31 && i == 4)) {
                                documentLaunchMode = activityInfo.documentLaunchMode;
                            }
                        }
                    } catch (Exception unused) {
                    }
                    if (documentLaunchMode == 0 && !UsageStatsHelper.isStoppable(activity, str)) {
                        SceneRenderer.openHostTask(activity, str, bundle);
                    } else {
                        activity.startActivity(launchIntentForPackage, bundle);
                    }
                }
                // Recorded only after a successful start, because an exception skips this line.
                UsageStatsHelper.pendingCloses.put(str, System.currentTimeMillis());
                return true;
            }
        } catch (Exception unused2) {
        }
        return false;
    }

    /**
     * Leaves kiosk for good. It unhides apps and restores defaults while the app is still device
     * owner, marks setup as needed, then hands over to another home app. Returns the failure text
     * from restoreDefaults, or "" when every step succeeded.
     */
    public static String exitKiosk(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "act");
        disableKiosk(activity, activity);
        String strRestoreDefaults = restoreDefaults(activity);
        AppPrefs.putBoolean2("launcher_off", true);
        try {
            if (isDeviceOwner(activity)) {
                Intent intentCreateHomeIntent = createHomeIntent();
                ComponentName componentNameResolveLauncher = resolveLauncher(activity, intentCreateHomeIntent);
                if (componentNameResolveLauncher != null) {
                    intentCreateHomeIntent.setComponent(componentNameResolveLauncher);
                }
                // With device owner, restoreDefaults has just made the other launcher the
                // persistent home, so it is started explicitly. If none was found, the plain home
                // intent is used.
                activity.startActivity(intentCreateHomeIntent.addFlags(268435456));
            } else {
                // Without device owner the user picks a home app in settings. Kiosk is already off
                // here, so startActivityOrFallback leaves lock task rather than widening it.
                startActivityOrFallback(activity, new Intent("android.settings.HOME_SETTINGS"));
            }
        } catch (Exception unused) {
        }
        return strRestoreDefaults;
    }

    /**
     * Returns the required permissions not yet granted, in list order, or an empty list when all
     * are granted.
     */
    public static ArrayList getMissingPermissions(Context context) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        List requiredPermissions = getRequiredPermissions();
        ArrayList arrayList = new ArrayList();
        ListIterator it = requiredPermissions.listIterator(0);
        while (true) {
            if (!it.hasNext()) {
                return arrayList;
            }
            Object next = it.next();
            if (context.checkSelfPermission((String) next) != 0) {
                arrayList.add(next);
            }
        }
    }

    /**
     * Starts intent in a new task. Before that it widens the lock task allowlist in full kiosk, or
     * leaves lock task otherwise, as widenLockTask does. On success the wider list stays until a
     * later reapplyLockTaskIfPending. On failure the list is narrowed at once and false is
     * returned.
     */
    public static boolean startActivityOrFallback(Activity activity, Intent intent) {
        Intrinsics.checkNotNullParameter(activity, "act");
        Intrinsics.checkNotNullParameter(intent, "intent");
        if (AppPrefs.isKiosk() && isDeviceOwner(activity)) {
            try {
                DevicePolicyManager devicePolicyManager = (DevicePolicyManager) activity.getSystemService(DevicePolicyManager.class);
                ComponentName adminComponent = getAdminComponent(activity);
                ArrayList arrayListPlus = (ArrayList) CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.plus(PhoneUtilsKt.singletonListOf(activity.getPackageName()), AppPrefs.getAllowedApps()), lockTaskExemptPackages), filePickerPackages);
                int i = RootBinaryPaths.defaultFlags;
                devicePolicyManager.setLockTaskPackages(adminComponent, (String[]) CollectionsKt.distinct(CollectionsKt.plus(CollectionsKt.plus(arrayListPlus, EmptyList.INSTANCE), getExemptPackages())).toArray(new String[0]));
                lockTaskPending = true;
            } catch (Exception unused) {
            }
        } else {
            try {
                if (isInLockTask(activity)) {
                    activity.stopLockTask();
                }
            } catch (Exception unused3) {
            }
        }
        try {
            activity.startActivity(intent.addFlags(268435456));
            return true;
        } catch (Exception unused2) {
            reapplyLockTaskIfPending(activity);
            return false;
        }
    }

    /**
     * Posts MainActivityTask(15) after 2.5 seconds only when the freezer setting was just changed.
     * Then, with device owner, routes the hardware call button to MainActivity.
     */
    public static void setupCallButton(MainActivity activity) {
        if (disableCachedAppsFreezer(activity)) {
            activity.handler.postDelayed(new MainActivityTask(activity, 15), 2500L);
        }
        if (!isDeviceOwner(activity)) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter("android.intent.action.CALL_BUTTON");
        intentFilter.addCategory("android.intent.category.DEFAULT");
        try {
            ((DevicePolicyManager) activity.getSystemService(DevicePolicyManager.class)).addPersistentPreferredActivity(getAdminComponent(activity), intentFilter, new ComponentName(activity, (Class<?>) MainActivity.class));
        } catch (Exception unused) {
        }
    }

    /**
     * Makes MainActivity the persistent home without checking device owner first. Without it the
     * call throws, and only a warning is logged.
     */
    public static void setDefaultLauncher(MainActivity activity) {
        try {
            ((DevicePolicyManager) activity.getSystemService(DevicePolicyManager.class)).addPersistentPreferredActivity(getAdminComponent(activity), getHomeIntentFilter(), new ComponentName(activity, (Class<?>) MainActivity.class));
        } catch (Exception e) {
            Log.w("BelnovioKiosk", "рабочий стол по умолчанию: " + e);
        }
    }
}
