/*
 * Handles every fired alarm, reminder or timer broadcast, told apart by the "kind" extra. A
 * missing extra counts as "alarm". First it updates the state for that kind: it clears the snooze
 * mark, the alarm_on flag or timer_at, or marks due reminders read. Then it re-arms upcoming
 * signals through SceneRenderer.scheduleAlarms and wakes the screen for 10 seconds. It then posts
 * a full-screen notification and starts MainActivity directly, both with the same ALARM intent. A
 * "remind" broadcast with nothing due only reschedules and stops there.
 */
package com.belnovio.launcher.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import app.launcher.AppPrefs;
import app.launcher.ScheduledMessage;
import app.launcher.SceneRenderer;
import app.launcher.SwitchComparator;

import com.belnovio.launcher.MainActivity;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// Файл: AlarmReceiver — общий приёмник срабатываний будильника, напоминаний
// и таймера (extra "kind": alarm / remind / иное — таймер).
//  alarm  — сбрасывает отложенный сигнал и выключает неповторяющийся будильник.
//  remind — помечает наступившие напоминания прочитанными, первое из них
//           запоминает в SceneRenderer.currentReminder.
//  таймер — сбрасывает "timer_at".
// Затем перепланирует сигналы, будит экран на 10 с и показывает
// полноэкранное уведомление, открывающее MainActivity.
public final class AlarmReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context ctx, Intent intent) {
        String stringExtra = intent.getStringExtra("kind");
        if (stringExtra == null) {
            stringExtra = "alarm";
        }
        if (stringExtra.equals("alarm")) {
            long currentTimeMillis = System.currentTimeMillis();
            // A 30 second margin, so a snooze time or reminder just slightly ahead of now still
            // counts as due. With now = 1,000,000 ms the limit is 1,030,000 ms.
            long deadline = 30000 + currentTimeMillis;
            long snoozeAt = AppPrefs.getSnoozeAt();
            // A snooze is in effect when snoozeAt lies in [1, now + 30 s]. A value of 0 means no
            // snooze. So snoozeAt = 1,020,000 with now = 1,000,000 counts as snoozed, while
            // 2,000,000 does not.
            boolean snoozed = 1 <= snoozeAt && snoozeAt <= deadline;
            AppPrefs.setSnoozeAt(0L);
            // alarm_repeat defaults to 1, so the alarm is switched off only when repeat is
            // explicitly 0 and this firing was not a snooze. A snoozed one-shot alarm therefore
            // stays on.
            if (!snoozed && AppPrefs.getInt2(1, "alarm_repeat") == 0) {
                AppPrefs.putBoolean("alarm_on", false);
            }
        } else if (stringExtra.equals("remind")) {
            long currentTimeMillis2 = System.currentTimeMillis();
            long dueLimit = 30000 + currentTimeMillis2;
            Iterable loadReminders = SceneRenderer.loadReminders();
            ArrayList destination = new ArrayList();
            for (Object element : loadReminders) {
                ScheduledMessage scheduledMessage = (ScheduledMessage) element;
                // Picks unread reminders whose timestamp is at or before now + 30 s. Reminders
                // already read are never re-announced.
                if (!scheduledMessage.read && scheduledMessage.timestamp <= dueLimit) {
                    destination.add(element);
                }
            }
            List sortedWith = CollectionsKt.sortedWith(destination, new SwitchComparator(0));
            // With no due reminder, this returns right after rescheduling: no wake lock, no
            // notification and no activity start.
            if (sortedWith.isEmpty()) {
                SceneRenderer.scheduleAlarms(ctx);
                return;
            }
            // The element firstOrNull picks from the filtered list is kept in
            // SceneRenderer.currentReminder.
            SceneRenderer.currentReminder = (ScheduledMessage) CollectionsKt.firstOrNull(sortedWith);
            Iterable loadReminders2 = SceneRenderer.loadReminders();
            ArrayList destination2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(loadReminders2, 10));
            // Rebuilds the full reminder list in its original order. Each entry whose id matches a
            // due reminder is replaced by a copy with read = true, and all others are kept
            // unchanged. This way the due ones are not picked up again.
            for (Object reminder : loadReminders2) {
                ScheduledMessage reminder2 = (ScheduledMessage) reminder;
                if (!sortedWith.isEmpty()) {
                    Iterator it = sortedWith.iterator();
                    while (it.hasNext()) {
                        if (((ScheduledMessage) it.next()).id == reminder2.id) {
                            reminder2 = new ScheduledMessage(reminder2.id, reminder2.timestamp, reminder2.text, true);
                            break;
                        }
                    }
                }
                destination2.add(reminder2);
            }
            SceneRenderer.saveReminders(destination2);
        } else {
            // Any kind other than alarm or remind is treated as the timer; zeroing timer_at clears
            // it.
            AppPrefs.getPrefs().edit().putLong("timer_at", 0L).apply();
        }
        // Runs for every kind, after the state above is updated, so the next schedule is based on
        // the new flags and reminder list.
        SceneRenderer.scheduleAlarms(ctx);
        try {
            PowerManager powerManager = ctx.getSystemService(PowerManager.class);
            // The timed acquire releases the lock on its own after 10 seconds. Failure to get a
            // wake lock is ignored, so the notification below is still posted.
            powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "belnovio:wake").acquire(10000L);
        } catch (Exception unused) {
        }
        Intent addFlags = new Intent(ctx, MainActivity.class).setAction("com.belnovio.launcher.ALARM").putExtra("kind", stringExtra).addFlags(805306368);
        // The notification title is chosen by kind, with the timer as the fallback.
        String str = stringExtra.equals("alarm") ? "Будильник" : stringExtra.equals("remind") ? "Напоминание" : "Время вышло";
        NotificationManager notificationManager = ctx.getSystemService(NotificationManager.class);
        // The channel is created only once. It has no sound and no vibration, so this notification
        // posts silently.
        if (notificationManager.getNotificationChannel("alarms") == null) {
            NotificationChannel notificationChannel = new NotificationChannel("alarms", "Будильник", 4);
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Request code 13 is fixed, so every kind reuses the same PendingIntent slot, updated with
        // the latest intent.
        PendingIntent activity = PendingIntent.getActivity(ctx, 13, addFlags, 201326592);
        Notification build = new Notification.Builder(ctx, "alarms").setSmallIcon(android.R.drawable.ic_lock_idle_alarm).setContentTitle(str).setCategory("alarm").setContentIntent(activity).setFullScreenIntent(activity, true).setAutoCancel(true).build();
        try {
            // A SecurityException from posting is swallowed, so a denied notification does not
            // stop the direct activity start below.
            notificationManager.notify(2, build);
        } catch (SecurityException unused2) {
        }
        try {
            // The direct start may be refused, for example from the background. The full-screen
            // intent on the notification covers that case.
            ctx.startActivity(addFlags);
        } catch (Exception unused3) {
        }
    }
}
