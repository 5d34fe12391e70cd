/*
 * Decides which recently used apps may be offered for closing, and closes them.
 * getRecentlyUsedPackages reads foreground events from UsageStatsManager, but only when the
 * usage-stats app-op is allowed. isStoppable compares a package's last foreground time with the
 * timestamps in closedAt and ignoredAt, so an app closed or ignored after its last use is not
 * offered again. forceStopApp records the close time, drops any pending close and finishes the
 * app's task, which it finds through SceneRenderer. The maps are static concurrent maps shared by
 * all callers.
 */
package app.actions;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.SystemClock;

import app.launcher.SceneRenderer;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class UsageStatsHelper {
    /**
     * Maps a package name to the wall-clock milliseconds of its last forceStopApp call.
     */
    public static final ConcurrentHashMap closedAt;
    /**
     * Maps a package name to wall-clock milliseconds; a value at or after the last foreground time
     * makes isStoppable return false.
     */
    public static final ConcurrentHashMap ignoredAt;
    /**
     * Any entry for a package is removed when that package is force-stopped.
     */
    public static final ConcurrentHashMap pendingCloses;
    public static final Set systemPackages;

    static {
        systemPackages = SetsKt.setOf(new String[]{"com.android.systemui", "android", "com.android.launcher3", "com.android.settings", "com.android.permissioncontroller", "com.google.android.permissioncontroller", "com.android.packageinstaller", "com.google.android.packageinstaller"});
        closedAt = new ConcurrentHashMap();
        pendingCloses = new ConcurrentHashMap();
        ignoredAt = new ConcurrentHashMap();
    }

    public static final boolean forceStopApp(Context ctx, String packageName) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");

        // The time is recorded before the task lookup, so the package counts as closed even when
        // no task is found or finishing it fails.
        UsageStatsHelper.closedAt.put(packageName, Long.valueOf(System.currentTimeMillis()));
        UsageStatsHelper.pendingCloses.remove(packageName);
        ActivityManager.AppTask appTaskFindAppTask = SceneRenderer.findAppTask(ctx, packageName);
        try {
            if (appTaskFindAppTask != null) {
                // Returns true only when a task was found and finished without throwing.
                appTaskFindAppTask.finishAndRemoveTask();
                return true;
            }

        } catch (Exception unused) {
            return false;
        }
        return false;
    }

    public static final Map getRecentlyUsedPackages(Context ctx) {
        if (!UsageStatsHelper.hasUsageStatsAccess(ctx)) {
            return MapsKt.emptyMap();
        }
        HashMap map = new HashMap();
        try {
            long jCurrentTimeMillis = System.currentTimeMillis();
            Object systemService = ctx.getSystemService(UsageStatsManager.class);
            UsageStatsManager usageStatsManager = (UsageStatsManager) systemService;
            // The window starts at the later of boot time (now minus elapsedRealtime) and 24 hours
            // ago. For example, after 3 hours of uptime the window covers those 3 hours, and after
            // 2 days it covers the last 24 hours.
            UsageEvents usageEventsQueryEvents = usageStatsManager.queryEvents(Math.max(jCurrentTimeMillis - SystemClock.elapsedRealtime(), jCurrentTimeMillis - (24 * 60 * 60 * 1000)), jCurrentTimeMillis);
            if (usageEventsQueryEvents == null) {
                return map;
            }
            UsageEvents.Event event = new UsageEvents.Event();
            while (usageEventsQueryEvents.hasNextEvent()) {
                usageEventsQueryEvents.getNextEvent(event);
                // event type 1: app moved to the foreground
                if (event.getEventType() == 1) {
                    // put overwrites, so each package keeps the timestamp of the last matching
                    // event read.
                    map.put(event.getPackageName(), Long.valueOf(event.getTimeStamp()));
                }
            }
        } catch (Exception unused) {
        }
        // After a failure the method returns whatever was collected before it, possibly an empty
        // map.
        return map;
    }

    public static final boolean hasUsageStatsAccess(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        try {
            Object systemService = ctx.getSystemService(AppOpsManager.class);
            AppOpsManager appOpsManager = (AppOpsManager) systemService;
            int iUnsafeCheckOpNoThrow = appOpsManager.unsafeCheckOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), ctx.getPackageName());
            // 0 is AppOpsManager.MODE_ALLOWED; every other mode, including the default mode,
            // counts as no access.
            return iUnsafeCheckOpNoThrow == 0;
        } catch (Exception unused) {
            return false;
        }
    }

    public static final boolean isManageOwnCallsGranted(Context ctx, String packageName) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(packageName, "pkg");
        // 0 is PackageManager.PERMISSION_GRANTED.
        return ctx.getPackageManager().checkPermission("android.permission.MANAGE_OWN_CALLS", packageName) == 0;
    }

    public static final boolean isStoppable(Activity ctx, String packageName) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(packageName, "pkg");
        Map recentlyUsedPackages = UsageStatsHelper.getRecentlyUsedPackages(ctx);
        Long l = (Long) recentlyUsedPackages.get(packageName);
        // A package with no foreground event in the window is never stoppable.
        if (l == null) {
            return false;
        }
        long jLongValue = l.longValue();
        Long l2 = (Long) UsageStatsHelper.closedAt.get(packageName);
        long jLongValue2 = l2 != null ? l2.longValue() : 0L;
        Long l3 = (Long) UsageStatsHelper.ignoredAt.get(packageName);
        long jLongValue3 = l3 != null ? l3.longValue() : 0L;
        // A missing entry defaults to 0, meaning never closed. For example, foreground at 1000 and
        // closed at 1200 gives false; after a new foreground at 1500 that close no longer counts.
        if (jLongValue2 >= jLongValue) {
            return false;
        }
        if (jLongValue3 >= jLongValue) {
            return false;
        }
        try {
            // 2097152: the app is already in the stopped state
            return (ctx.getPackageManager().getApplicationInfo(packageName, 0).flags & 2097152) == 0;
        } catch (Exception unused) {
            // A failed lookup, such as for a package that is no longer installed, gives false.
            return false;
        }
    }
}
