/*
 * Handles the repeating reminder for missed events, stored in preferences as an interval in
 * minutes and a count of reminders left. rescheduleMissedRemind sets the count to fit about an
 * hour and books the next alarm; scheduleMissedRemind books one exact alarm for the
 * "belnovio.MISSED_REMIND" action that many minutes ahead.
 */
package app.launcher;

import android.app.AlarmManager;
import android.content.Context;

import kotlin.collections.CollectionsKt;

import java.util.List;

public abstract class MissedRemindScheduler {
    /**
     * Interval choices in minutes, parallel by index to remindLabels; 0 means off.
     */
    public static final List remindOptions = CollectionsKt.listOf(new Integer[]{0, 2, 5, 10});
    public static final List remindLabels;

    static {
        String[] strArr = {"Выкл.", "Каждые 2 мин", "Каждые 5 мин", "Каждые 10 мин"};
        remindLabels = CollectionsKt.listOf(strArr);
    }

    public static final int getMissedRemindMinutes() {
        // Defaults to every 5 minutes when nothing is stored.
        return AppPrefs.getPrefs().getInt("missed_remind", 5);
    }

    public static final void saveMissedLeft(int left) {
        AppPrefs.getPrefs().edit().putInt("missed_left", left).apply();
    }

    public static final void scheduleMissedRemind(Context context) {
        try {
            AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
            long currentTimeMillis = System.currentTimeMillis();
            // Type 0 is AlarmManager.RTC_WAKEUP, so the wall-clock time now plus the interval
            // wakes the device even in idle mode.
            alarmManager.setExactAndAllowWhileIdle(0, (getMissedRemindMinutes() * 60000L) + currentTimeMillis, SceneRenderer.createFeaturePendingIntent(30, context, "belnovio.MISSED_REMIND"));
        } catch (Exception ignored) {
        }
    }

    public static final void rescheduleMissedRemind(Context ctx) {
        // Off (0) or a negative interval books nothing, which also avoids dividing by zero below.
        if (getMissedRemindMinutes() <= 0) return;
        int missedRemindMin = getMissedRemindMinutes();
        // The count spreads reminders over an hour, e.g. every 5 minutes gives 12 and every 10
        // gives 6.
        saveMissedLeft(60 / missedRemindMin);
        scheduleMissedRemind(ctx);
    }
}
