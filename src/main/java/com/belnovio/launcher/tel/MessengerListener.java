/*
 * Notification listener (enabled by the user in the system settings; the code names it only as
 * a string) that keeps the notices of the messengers in KioskManager.messengerPackages in
 * NotificationStore (the conversations list hides the sources named in "msg_hidden"): one NoteRecord per notification key
 * (a repost replaces it as unread), its content intent in NotificationStore.map so the notice can
 * be opened, at most 200 records. Keys the user deleted (NotificationStore's gone keys) are not
 * taken again; a notice removed from the shade counts as read. Each change is saved and the idle
 * screen is redrawn through DelayedRunner.
 */
package com.belnovio.launcher.tel;

import android.app.Notification;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import app.launcher.DelayedRunner;
import app.launcher.KioskManager;
import app.launcher.NoteRecord;
import app.launcher.NotificationStore;

import java.util.ArrayList;
import java.util.Collections;

public final class MessengerListener extends NotificationListenerService {

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        boolean changed = false;
        try {
            StatusBarNotification[] active = getActiveNotifications();
            if (active != null) {
                for (StatusBarNotification sbn : active) {
                    changed |= store(sbn);
                }
            }
        } catch (Exception ignored) {
        }
        if (changed) {
            DelayedRunner.scheduleUpdate();
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (store(sbn)) {
            DelayedRunner.scheduleUpdate();
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (sbn == null || !KioskManager.messengerPackages.contains(sbn.getPackageName())) {
            return;
        }
        NotificationStore store = NotificationStore.INSTANCE;
        boolean changed = false;
        synchronized (store) {
            for (Object o : store.loadNotices(this)) {
                NoteRecord record = (NoteRecord) o;
                if (!record.read && sbn.getKey().equals(record.key)) {
                    record.read = true;
                    changed = true;
                }
            }
            if (changed) {
                store.saveNotices(this);
            }
        }
        if (changed) {
            DelayedRunner.scheduleUpdate();
        }
    }

    /** Stores one messenger notification; true when the kept list changed. */
    private boolean store(StatusBarNotification sbn) {
        if (sbn == null) {
            return false;
        }
        String pkg = sbn.getPackageName();
        if (!KioskManager.messengerPackages.contains(pkg)) {
            return false;
        }
        Notification n = sbn.getNotification();
        if (n == null || (n.flags & (Notification.FLAG_GROUP_SUMMARY | Notification.FLAG_ONGOING_EVENT)) != 0) {
            return false;
        }
        Bundle extras = n.extras;
        String title = extras != null ? text(extras.getCharSequence(Notification.EXTRA_TITLE)) : "";
        String text = extras != null ? text(extras.getCharSequence(Notification.EXTRA_BIG_TEXT)) : "";
        if (text.length() == 0 && extras != null) {
            text = text(extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        if (title.length() == 0 && text.length() == 0) {
            return false;
        }
        String key = sbn.getKey();
        long time = sbn.getPostTime();
        NotificationStore store = NotificationStore.INSTANCE;
        synchronized (store) {
            if (NotificationStore.goneKeys == null) {
                // The first call loads app_notices_gone.txt into goneKeys.
                store.markNoticesGone(this, Collections.emptyList());
            }
            if (NotificationStore.goneKeys.contains(key + "|" + time)) {
                return false;
            }
            ArrayList notices = store.loadNotices(this);
            long id = time;
            for (int i = notices.size() - 1; i >= 0; i--) {
                NoteRecord old = (NoteRecord) notices.get(i);
                if (key.equals(old.key)) {
                    if (old.time == time && old.text.equals(text) && old.title.equals(title)) {
                        return false;
                    }
                    notices.remove(i);
                    NotificationStore.map.remove(Long.valueOf(old.id));
                }
            }
            for (Object o : notices) {
                id = Math.max(id, ((NoteRecord) o).id + 1);
            }
            notices.add(new NoteRecord(id, pkg, appLabel(pkg), title, text, time, false, key));
            if (n.contentIntent != null) {
                NotificationStore.map.put(Long.valueOf(id), n.contentIntent);
            }
            while (notices.size() > 200) {
                NoteRecord oldest = (NoteRecord) notices.remove(0);
                NotificationStore.map.remove(Long.valueOf(oldest.id));
            }
            store.saveNotices(this);
        }
        return true;
    }

    private String appLabel(String pkg) {
        try {
            PackageManager pm = getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
        } catch (Exception e) {
            return pkg;
        }
    }

    private static String text(CharSequence cs) {
        return cs == null ? "" : cs.toString().trim();
    }
}
