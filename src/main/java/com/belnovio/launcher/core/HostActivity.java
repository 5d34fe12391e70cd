/*
 * A trampoline that opens another app, named by the scheme-specific part of the intent data,
 * inside this activity's own task. The task then carries that app's label in recents. onCreate
 * clears the new-task and reset-task flags from the target's launch intent, starts it, and sets
 * started. The started flag survives recreation through the saved state, so the app is never
 * launched twice. The task is removed when it would otherwise stay empty in two cases: the
 * activity stops with no other activity left in its task, or it resumes a second time. When the
 * activity is finishing, onDestroy records the time for that package in
 * UsageStatsHelper.ignoredAt.
 */
package com.belnovio.launcher.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.actions.UsageStatsHelper;
import app.launcher.ActionRunnable;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

// Файл: HostActivity — промежуточная activity для запуска пакета из data-URI
// (scheme-specific part — имя пакета). Подписывает задачу в recents меткой
// приложения, запускает его launch-intent без NEW_TASK/RESET_TASK_IF_NEEDED
// и закрывает свою задачу, когда та больше не нужна.
// При закрытии запоминает время в UsageStatsHelper.ignoredAt.
public final class HostActivity extends Activity {
    /**
     * Becomes true once the target launch has been tried. Every close-the-task path below depends
     * on it, so before that point the activity is never removed for stopping or resuming.
     */
    public boolean started;
    /**
     * Counts resumes after a launch. The first resume is the one right after onCreate.
     */
    public int resumeCount;

    // Закрывает задачу, если в ней не осталось других activity.
    public final void finishIfLastTask() {
        // numActivities starts at 1. If the task cannot be found or the lookup throws, the task is
        // treated as holding only this activity and is removed.
        if (started && !isFinishing()) {
            int numActivities = 1;
            try {
                List<ActivityManager.AppTask> appTasks = getSystemService(ActivityManager.class).getAppTasks();
                ActivityManager.AppTask appTask = null;
                Iterator<ActivityManager.AppTask> it = appTasks.iterator();
                while (it.hasNext()) {
                    ActivityManager.AppTask next = it.next();
                    // The app task is matched by id to this activity's own task, because
                    // getAppTasks can return more than one.
                    if (next.getTaskInfo().taskId == getTaskId()) {
                        appTask = next;
                        break;
                    }
                }
                if (appTask != null) {
                    ActivityManager.RecentTaskInfo taskInfo = appTask.getTaskInfo();
                    if (taskInfo != null) {
                        numActivities = taskInfo.numActivities;
                    }
                }
            } catch (Exception unused) {
            }
            // With 2 or more activities, the launched app still lives in this task, so it is left
            // alone.
            if (numActivities <= 1) {
                finishAndRemoveTask();
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        boolean wasStarted;
        super.onCreate(bundle);
        if (bundle != null) {
            // A saved true means the launch already happened before recreation, so the whole
            // launch block is skipped.
            wasStarted = bundle.getBoolean("started");
        } else {
            wasStarted = false;
        }
        this.started = wasStarted;
        if (!wasStarted) {
            Uri data = getIntent().getData();
            // Data that is missing, a package with no launch intent, or a failed start all end in
            // removing the task, so the user never sees an empty trampoline.
            if (data != null) {
                String schemeSpecificPart = data.getSchemeSpecificPart();
                if (schemeSpecificPart == null) {
                    finishAndRemoveTask();
                    return;
                }
                PackageManager packageManager = getPackageManager();
                Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage(schemeSpecificPart);
                if (launchIntentForPackage == null) {
                    finishAndRemoveTask();
                    return;
                }
                try {
                    PackageItemInfo applicationInfo = getPackageManager().getApplicationInfo(schemeSpecificPart, 0);
                    // The label is only for the recents entry. If the package info lookup fails,
                    // the default description is kept and the launch still goes ahead.
                    setTaskDescription(new ActivityManager.TaskDescription(applicationInfo.loadLabel(getPackageManager()).toString()));
                } catch (Exception unused) {
                }
                // The mask clears only the two task flags named in the header. Every other flag of
                // the launch intent stays as the target set it.
                launchIntentForPackage.setFlags(launchIntentForPackage.getFlags() & 0xefdfffff);
                // Set before startActivity, so onStop and onResume during the switch already see a
                // launched state.
                this.started = true;
                try {
                    startActivity(launchIntentForPackage);
                    // A zero transition hides the trampoline's own animation between the two
                    // screens.
                    overridePendingTransition(0, 0);
                    View decorView = getWindow().getDecorView();
                    // ActionRunnable(0, this) runs 1.5 seconds after the launch, on the decor
                    // view's handler.
                    decorView.postDelayed(new ActionRunnable(0, this), 1500L);
                    return;
                } catch (Exception unused2) {
                    finishAndRemoveTask();
                    return;
                }
            }
            finishAndRemoveTask();
        }
    }

    @Override
    public final void onDestroy() {
        Uri data;
        String schemeSpecificPart;
        // Only a real finish records a time; a configuration-change destroy does not. The package
        // comes from the current intent, which onNewIntent may have replaced.
        if (isFinishing() && (data = getIntent().getData()) != null && (schemeSpecificPart = data.getSchemeSpecificPart()) != null) {
            ConcurrentHashMap concurrentHashMap = UsageStatsHelper.closedAt;
            UsageStatsHelper.ignoredAt.put(schemeSpecificPart, Long.valueOf(System.currentTimeMillis()));
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the newest data, so onDestroy records the package this
        // task was last asked for.
        setIntent(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.started) {
            int previousCount = this.resumeCount;
            this.resumeCount = previousCount + 1;
            // The first resume only moves the count from 0 to 1. Any later resume, for example
            // when the user returns to this task from the launched app, removes the task.
            if (previousCount > 0) {
                finishAndRemoveTask();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so a recreated activity does not start the target app again.
        outState.putBoolean("started", this.started);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Runs on every stop, but finishIfLastTask does nothing until the launch has been
        // attempted.
        finishIfLastTask();
    }
}
