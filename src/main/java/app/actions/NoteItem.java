/*
 * Shows one stored notice, looked up by noteId in NotificationStore, as scrolling text. The
 * constructor passes only the notice's label as the heading, with empty text. onResume fills the
 * text each time the screen shows and marks the notice read, and onAction offers open and delete
 * options through ProfileAction.
 */
package app.actions;

import app.launcher.NoteRecord;
import app.launcher.NotificationStore;
import app.launcher.OptionList;
import app.launcher.OptionItem;
import app.launcher.ScrollingTextElement;

import com.belnovio.launcher.MainActivity;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class NoteItem extends ScrollingTextElement {
    /**
     * Identifies the notice; the record is looked up again on every resume and not kept in a
     * field.
     */
    public final long noteId;

    public NoteItem(MainActivity host, long noteId2) {
        // заголовок записи или null, текст пока пустой
        super(host, labelOf(NotificationStore.INSTANCE.findNotice(host, noteId2)), "", false);
        Intrinsics.checkNotNullParameter(host, "host");
        this.noteId = noteId2;
    }

    private static String labelOf(NoteRecord note) {
        return note != null ? note.label : null;
    }

    @Override
    public final String getActionLabel() {
        return "Опции";
    }

    @Override
    public final void onResume() {
        // если записи нет, экран закрывается
        NotificationStore r1 = NotificationStore.INSTANCE;
        NoteRecord note = r1.findNotice(host, noteId);
        if (note == null) {
            // A notice that no longer exists closes this screen instead of showing stale text.
            host.popScreen();
            return;
        }

        // отметить запись прочитанной и сохранить
        MainActivity context = host;
        long id = noteId;
        // Loading, marking and saving run while holding the store's lock, which the clear-all
        // handler also takes, so the two do not interleave.
        synchronized (r1) {
            Intrinsics.checkNotNullParameter(context, "ctx");
            List<NoteRecord> catalog = r1.loadNotices(context);
            List<NoteRecord> list = catalog;
            NoteRecord record = null;
            for (Object element : list) {
                // Only the first matching record not yet done is changed, and the store is saved
                // only when such a record was found, so an already-read notice causes no save.
                boolean match = ((NoteRecord) element).id == id && !((NoteRecord) element).read;
                if (match) {
                    record = (NoteRecord) element;
                    break;
                }
            }
            NoteRecord record2 = record;
            if (record2 != null) {
                record2.read = true;
                r1.saveNotices(context);
            }
        }

        // текст: непустые заголовок, тело и дата через пустую строку
        List<String> parts = new ArrayList<>();
        // The title, the body and the time, formatted as day.month.year hours:minutes in a Russian
        // locale, are joined by blank lines; an empty title or body is skipped, while the date is
        // never empty.
        for (String s : CollectionsKt.listOf(new String[]{note.title, note.body, new SimpleDateFormat("dd.MM.yyyy HH:mm", new Locale("ru")).format(new Date(note.time))})) {
            Intrinsics.checkNotNull(s);
            if (s.length() > 0) parts.add(s);
        }
        text = CollectionsKt.joinToString(parts, "\n\n", "", "", -1, "...", null);
    }

    @Override
    public final void onAction() {
        OptionItem[] opts = new OptionItem[2];
        // Both options use ProfileAction on this item and are told apart by case 0 for opening and
        // 1 for deleting.
        ProfileAction openAction = new ProfileAction(this, 0);
        opts[0] = new OptionItem("Открыть в приложении", null, null, null, openAction, 14);
        ProfileAction delAction = new ProfileAction(this, 1);
        opts[1] = new OptionItem("Удалить", null, null, null, delAction, 14);
        List<OptionItem> options = CollectionsKt.listOf(opts);
        MainActivity context = host;
        context.openScreen(new OptionList(context, "Опции", options, false, 8));
    }
}
