/*
 * Runs one of two actions for a stored notification shown by a `NoteItem`. Kind 0 opens the app
 * behind the notification and kind 1 deletes it from `NotificationStore`. Opening first tries the
 * saved `PendingIntent` and falls back to launching the package. In kiosk mode, when the app is
 * device owner, opening first widens the lock-task allow list so the target app may run. Deleting
 * loads, edits and saves the store's list while holding the store's lock, so no other block
 * synchronized on the store can interleave.
 */
package app.actions;

import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import app.launcher.AppPrefs;
import app.launcher.DelayedRunner;
import app.launcher.KioskManager;
import app.launcher.NoteRecord;
import app.launcher.NotificationStore;
import com.belnovio.launcher.MainActivity;
import format.PhoneUtilsKt;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class ProfileAction implements kotlin.jvm.functions.Function0 {
    /**
     * 0 opens the notification's app; any other value deletes the notification.
     */
    public final int kind;

    public final NoteItem owner;

    public ProfileAction(NoteItem owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        boolean opened = true;
        switch (this.kind) {
            case 0: {
                NoteItem owner = this.owner;
                // Refreshes the host before the record lookup.
                owner.host.popScreen();
                NotificationStore store = NotificationStore.INSTANCE;
                MainActivity host = owner.host;
                long noteId = owner.noteId;
                NoteRecord record = store.findNotice(host, noteId);
                launch:
                {
                    // A missing record leaves `opened` false, so the failure toast is shown.
                    if (record == null) {
                        opened = false;
                    } else {
                        String[] packages = new String[1];
                        String packageName = packages[0] = record.packageName;
                        // Only in kiosk mode as device owner: rebuilds the lock-task package list
                        // from the app's own package, the target package, the user's allowed apps
                        // and `KioskManager`'s exempt, file-picker and extra packages.
                        if (AppPrefs.isKiosk() && KioskManager.isDeviceOwner(host)) {
                            try {
                                DevicePolicyManager policyManager = host.getSystemService(DevicePolicyManager.class);
                                ComponentName admin = KioskManager.getAdminComponent(host);
                                Collection ownPackage = kotlin.collections.CollectionsKt.listOf(host.getPackageName());
                                ArrayList lockTaskPackages = new ArrayList<>(ownPackage.size() + packages.length);
                                lockTaskPackages.addAll(ownPackage);
                                lockTaskPackages.addAll(kotlin.collections.ArraysKt.asList(packages));
                                ArrayList allowed = (ArrayList) kotlin.collections.CollectionsKt.plus(kotlin.collections.CollectionsKt.plus(kotlin.collections.CollectionsKt.plus(lockTaskPackages, AppPrefs.getAllowedApps()), KioskManager.lockTaskExemptPackages), KioskManager.filePickerPackages);
                                policyManager.setLockTaskPackages(admin,
                                        (String[]) kotlin.collections.CollectionsKt.distinct(kotlin.collections.CollectionsKt.plus(kotlin.collections.CollectionsKt.plus(allowed, kotlin.collections.EmptyList.INSTANCE), KioskManager.getExemptPackages()))
                                                .toArray(new String[0]));
                                // Flags that the allow list was just changed. Any exception in
                                // this block is swallowed, so opening still goes ahead.
                                KioskManager.lockTaskPending = true;
                            } catch (Exception ignored) {}
                        }
                        // The intent map is keyed by notification id, the same key that the delete
                        // branch removes.
                        PendingIntent intent = (PendingIntent) NotificationStore.map.get(noteId);
                        if (intent != null) {
                            try {
                                intent.send();
                                // A successful send skips the package launch and keeps `opened`
                                // true. A failed send falls through to launching by package name.
                                break launch;
                            } catch (Exception ignored) {}
                        }
                        opened = KioskManager.launchApp(host, packageName);
                    }
                }
                if (!opened) {
                    MainActivity.showToast(host, "Не удалось открыть", 0L, 6);
                }
                return Unit.INSTANCE;
            }
            default: {
                NoteItem owner = this.owner;
                owner.host.popScreen();
                owner.host.popScreen();
                NotificationStore store = NotificationStore.INSTANCE;
                MainActivity host = owner.host;
                long noteId = owner.noteId;
                // Holding the store lock keeps the load-remove-save sequence whole with respect to
                // other code synchronized on the store.
                synchronized (store) {
                    ArrayList notices = store.loadNotices(host);
                    Iterator iterator = notices.iterator();
                    Object found;
                    // Finds the first record whose id equals `noteId`. An empty list or no match
                    // leaves `found` null.
                    do {
                        if (!iterator.hasNext()) {
                            found = null;
                            break;
                        }
                        found = iterator.next();
                    } while (((NoteRecord) found).id != noteId);
                    NoteRecord record = (NoteRecord) found;
                    // When nothing matched, no state changes, but the toast below is still shown.
                    if (record != null) {
                        notices.remove(record);
                        NotificationStore.map.remove(Long.valueOf(noteId));
                        // The removed record is reported to `markNoticesGone` before the list is
                        // saved, and an update is scheduled after the save.
                        store.markNoticesGone(host, kotlin.collections.CollectionsKt.listOf(record));
                        store.saveNotices(host);
                        DelayedRunner.scheduleUpdate();
                    }
                }
                MainActivity.showToast(owner.host, "Удалено", 0L, 6);
                return Unit.INSTANCE;
            }
        }
    }
}
