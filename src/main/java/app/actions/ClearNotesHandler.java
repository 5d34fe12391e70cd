/*
 * Deletes every stored notice in two steps chosen by caseId. Case 0 asks for confirmation with a
 * YesNoPrompt whose yes answer is a new handler with case 1. Any other case clears the store,
 * schedules an update and shows a toast.
 */
package app.actions;

import app.launcher.BaseKeyHandler;
import app.launcher.DelayedRunner;
import app.launcher.NotificationStore;
import app.launcher.YesNoPrompt;

import com.belnovio.launcher.MainActivity;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function0;

import java.util.ArrayList;

public final class ClearNotesHandler implements Function0 {
    public final int caseId;
    public final RecordsMenu owner;

    public ClearNotesHandler(RecordsMenu recordsMenu, int i) {
        this.caseId = i;
        this.owner = recordsMenu;
    }

    @Override
    public final Object invoke() {
        switch (this.caseId) {
            case 0:
                RecordsMenu menu = this.owner;
                final MainActivity host = menu.host;
                final String question = "Удалить все уведомления?";
                Function0 onYes = new ClearNotesHandler(menu, 1);
                final MainActivity localHost = host;

                host.openScreen(new YesNoPrompt(localHost, question, onYes));
                return Unit.INSTANCE;
            default:
                break;
        }

        BaseKeyHandler menu = this.owner;
        MainActivity context = menu.host;
        NotificationStore noticeStore = NotificationStore.INSTANCE;
        // Holding the store's lock keeps the load, clear and save together against other code that
        // locks the same store.
        synchronized (noticeStore) {
            Intrinsics.checkNotNullParameter(context, "ctx");
            ArrayList notices = noticeStore.loadNotices(context);
            // Notices are marked gone before the list is emptied, and the map is cleared with it,
            // so the saved state holds none.
            noticeStore.markNoticesGone(context, CollectionsKt.toList(notices));
            notices.clear();
            NotificationStore.map.clear();
            noticeStore.saveNotices(context);
            DelayedRunner.scheduleUpdate();
        }
        MainActivity.showToast(menu.host, "Удалено", 0L, 6);
        return Unit.INSTANCE;
    }
}
