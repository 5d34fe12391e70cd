/*
 * Builds an OptionList whose items are rebuilt on every resume. For kind 0, four fixed folders
 * under external storage are scanned for non-empty recording files, and each file is titled from a
 * contact name, a label or a phone number parsed out of its file name. For the other kind, notices
 * are loaded from NotificationStore. Every OptionItem carries a tag, either the File or the notice
 * id. onResume uses that tag to restore the previous selection after setItems, and onItemClicked
 * uses it to open an options submenu or a NoteItem. Both kinds share one dateFormat for subtitles.
 */
package app.actions;

import android.os.Environment;

import app.calls.CallRecorder;
import app.calls.ContactsProvider;
import app.calls.SortComparator;
import app.launcher.OptionItem;
import app.launcher.NoteRecord;
import app.launcher.NotificationStore;
import app.launcher.OptionList;
import app.launcher.SwitchComparator;
import com.belnovio.launcher.MainActivity;
import kotlin.Pair;
import format.PhoneUtilsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.text.MatchResult;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

// Kind 0 lists call recordings, kind 1 lists stored notifications.
public final class RecordsMenu extends OptionList {
    /**
     * Set once in the constructor; it chooses the branch taken in every overridden method.
     */
    public final int kind;
    /**
     * Shared by both kinds for subtitles. For example, a time of 14:07 on 5 March prints as 05.03
     * 14:07.
     */
    public final SimpleDateFormat dateFormat;

    public RecordsMenu(MainActivity host, int i) {
        super(host, i == 1 ? "Уведомления" : "Записи разговоров", null, false, 12);
        this.kind = i;
        this.dateFormat = new SimpleDateFormat("dd.MM HH:mm", new Locale("ru"));
    }

    /**
     * Kind 1 always reports a leaf screen; other kinds defer to OptionList.
     */
    @Override
    public boolean isLeafScreen() {
        switch (this.kind) {
            case 1:
                return true;
            default:
                return super.isLeafScreen();
        }
    }

    @Override // app.launcher.OptionList
    public final void onResume() {
        switch (this.kind) {
            // The selected item's tag is captured before the list is rebuilt, so the same file can
            // be selected again after setItems.
            case 0: {
                OptionItem selectedItem = getSelectedItem();
                Object selectedTag = selectedItem != null ? selectedItem.tag : null;
                File file = selectedTag instanceof File ? (File) selectedTag : null;
                String selectedPath = file != null ? file.getPath() : null;
                HashSet hashSet = CallRecorder.startedCalls;
                // Only these four folders are listed, and none of them recursively. Recordings and
                // Recordings/Call are both scanned because listFiles sees only the direct children
                // of a folder.
                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                File[] fileArr = new File[4];
                fileArr[0] = new File(externalStorageDirectory, "Music");
                fileArr[1] = new File(externalStorageDirectory, "PhoneRecord");
                fileArr[2] = new File(externalStorageDirectory, "Recordings/Call");
                fileArr[3] = new File(externalStorageDirectory, "Recordings");
                Iterable iterable = kotlin.collections.CollectionsKt.listOf(fileArr);
                ArrayList arrayList = new ArrayList();
                Iterator it = iterable.iterator();
                while (it.hasNext()) {
                    File dir = (File) it.next();
                    // listFiles returns null for a missing or unreadable folder. That folder then
                    // adds nothing instead of failing the scan.
                    File[] listFiles = dir.listFiles();
                    Collection found;
                    if (listFiles != null) {
                        ArrayList matches = new ArrayList();
                        found = matches;
                        for (File file2 : listFiles) {
                            // Directories and zero-length files are skipped.
                            if (file2.isFile() && file2.length() > 0L) {
                                String name = file2.getName();
                                // A file is listed only if its lowercased extension is contained
                                // in CallRecorder.emptyStrings.
                                String extension = kotlin.text.StringsKt.substringAfterLast(name, '.', "").toLowerCase(Locale.ROOT);
                                if (CallRecorder.emptyStrings.contains(extension)) {
                                    // The shared Music folder only contributes files named like call recordings
                                    if (Intrinsics.areEqual(dir.getName(), "Music")) {
                                        String name2 = file2.getName();
                                        if (!CallRecorder.isValidNumber(name2)) {
                                            continue;
                                        }
                                    }
                                    matches.add(file2);
                                }
                            }
                        }
                    } else {
                        found = null;
                    }
                    if (found == null) {
                        found = EmptyList.INSTANCE;
                    }
                    arrayList.addAll(found);
                }
                // A file reachable through two of the folders would otherwise appear twice.
                // Keeping only the first File for each canonical path removes such copies and
                // preserves scan order.
                HashSet hashSet2 = new HashSet();
                ArrayList arrayList2 = new ArrayList();
                Iterator it3 = arrayList.iterator();
                while (it3.hasNext()) {
                    Object next = it3.next();
                    String canonicalPath;
                    try {
                        canonicalPath = ((File) next).getCanonicalPath();
                    } catch (IOException e) {
                        // getCanonicalPath can throw IOException, which is rethrown unchecked, so
                        // one failing path aborts the whole refresh.
                        throw rethrow(e);
                    }
                    if (hashSet2.add(canonicalPath)) {
                        arrayList2.add(next);
                    }
                }
                // The items appear in the order set by SortComparator(0).
                List sorted = kotlin.collections.CollectionsKt.sortedWith(arrayList2, new SortComparator(0));
                ArrayList arrayList3 = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(sorted, 10));
                Iterator it4 = sorted.iterator();
                while (it4.hasNext()) {
                    File file3 = (File) it4.next();
                    HashSet hashSet3 = CallRecorder.startedCalls;
                    String baseName = kotlin.text.StringsKt.substringBeforeLast(file3.getName(), '.', file3.getName());
                    // Group 2 of the file-name pattern supplies the number and group 1 the label.
                    // When the base name does not match, the title falls back to the base name.
                    MatchResult match = CallRecorder.numberPattern.matchEntire(baseName);
                    Pair parsed;
                    if (match != null) {
                        String rawNumber = (String) match.getGroupValues().get(2);
                        // Keeps only digits and '+'. For example, "+7 (912) 345-67" becomes
                        // "+791234567".
                        StringBuilder numberBuilder = new StringBuilder();
                        int numberLength = rawNumber.length();
                        for (int k = 0; k < numberLength; k++) {
                            char charAt = rawNumber.charAt(k);
                            if (Character.isDigit(charAt) || charAt == '+') {
                                numberBuilder.append(charAt);
                            }
                        }
                        String number = numberBuilder.toString();
                        String label = kotlin.text.StringsKt.trim((String) match.getGroupValues().get(1)).toString();
                        if (label.length() > 0) {
                            // Both sides are compared as digits only. For example, a label "7 912
                            // 345" against the number "+7912345" gives 7912345 on both sides, so
                            // the label is dropped.
                            StringBuilder labelDigits = new StringBuilder();
                            int labelLength = label.length();
                            for (int k = 0; k < labelLength; k++) {
                                char charAt = label.charAt(k);
                                if (Character.isDigit(charAt)) {
                                    labelDigits.append(charAt);
                                }
                            }
                            String labelNumber = labelDigits.toString();
                            StringBuilder numberDigits = new StringBuilder();
                            int digitsLength = number.length();
                            for (int k = 0; k < digitsLength; k++) {
                                char charAt = number.charAt(k);
                                if (Character.isDigit(charAt)) {
                                    numberDigits.append(charAt);
                                }
                            }
                            // A label that only repeats the number is dropped
                            if (labelNumber.equals(numberDigits.toString())) {
                                label = null;
                            }
                        } else {
                            // An empty label becomes null, so the title falls back to the contact
                            // name or the formatted phone.
                            label = null;
                        }
                        parsed = new Pair(label, number);
                    } else {
                        parsed = null;
                    }
                    // The title is the contact name from ContactsProvider.lookupNameByNumber if there is
                    // one, otherwise the kept label, otherwise the phone passed through
                    // PhoneUtilsKt.normalizePhoneNumber. Unmatched file names use the base name instead.
                    String title;
                    if (parsed == null) {
                        String name3 = file3.getName();
                        title = kotlin.text.StringsKt.substringBeforeLast(name3, '.', name3);
                    } else {
                        title = (String) parsed.getFirst();
                        String phone = (String) parsed.getSecond();
                        HashMap hashMap = ContactsProvider.nameCache;
                        String contactName = ContactsProvider.lookupNameByNumber(this.host, phone);
                        if (contactName == null) {
                            if (title == null) {
                                title = PhoneUtilsKt.normalizePhoneNumber(phone);
                            }
                        } else {
                            title = contactName;
                        }
                    }
                    DateFormat dateFormat = this.dateFormat;
                    String format = dateFormat.format(new Date(file3.lastModified()));
                    long length = file3.length();
                    // Sizes of at least 1048576 bytes show in megabytes with one decimal; 1572864
                    // bytes gives 1.5, with the default locale's decimal separator. Smaller sizes
                    // show whole kilobytes raised to at least 1, so 500 bytes shows as 1 КБ.
                    String subtitle = format + "  " + (length >= 1048576L
                            ? String.format("%.1f МБ", Arrays.copyOf(new Object[]{Double.valueOf(length / 1048576.0d)}, 1))
                            : kotlin.ranges.RangesKt.coerceAtLeast(length / 1024, 1L) + " КБ");
                    // The File is stored as the tag; onItemClicked and the reselection below both
                    // read it back.
                    arrayList3.add(new OptionItem(title, subtitle, null, file3, null, 20));
                }
                setItems(arrayList3);
                // If nothing was selected before the refresh, the selection stays as setItems left
                // it.
                if (selectedPath == null) {
                    return;
                }
                // Looks for the first item whose file has the saved path. If that file is gone,
                // selectedIndex stays as setItems set it.
                Iterator it5 = this.items.iterator();
                int i = 0;
                while (true) {
                    if (!it5.hasNext()) {
                        i = -1;
                        break;
                    }
                    Object tag = ((OptionItem) it5.next()).tag;
                    File file4 = tag instanceof File ? (File) tag : null;
                    if (Intrinsics.areEqual(file4 != null ? file4.getPath() : null, selectedPath)) {
                        break;
                    }
                    i++;
                }
                Integer ix = i;
                if (i < 0) {
                    ix = null;
                }
                if (ix == null) {
                    return;
                }
                this.selectedIndex = ix.intValue();
                return;
            }
            default: {
                // For notifications the tag is the notice id. It is captured before the rebuild
                // for the same kind of reselection.
                OptionItem selectedItem2 = getSelectedItem();
                Object selectedTag2 = selectedItem2 != null ? selectedItem2.tag : null;
                NotificationStore notificationStore = NotificationStore.INSTANCE;
                MainActivity host = this.host;
                List notices;
                // Loading and sorting with SwitchComparator(1) both run while holding the store's
                // monitor, so they do not interleave with other code synchronized on the same
                // store.
                synchronized (notificationStore) {
                    notices = kotlin.collections.CollectionsKt.sortedWith(notificationStore.loadNotices(host), new SwitchComparator(1));
                }
                ArrayList arrayList5 = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(notices, 10));
                for (NoteRecord noteRecord : (List<NoteRecord>) notices) {
                    // Unread notices get a bullet prefix. For example, an unread notice from
                    // sender S with text T shows as "• S: T".
                    String str4 = noteRecord.read ? "" : "• ";
                    String str5 = noteRecord.sender;
                    String str7 = noteRecord.text;
                    // When the text is empty, the first line of rawBody is shown instead. If that
                    // sequence yields nothing, a NoSuchElementException escapes and the refresh
                    // fails.
                    if (str7.length() == 0) {
                        // Without a text the first body line is shown
                        Sequence lines = kotlin.text.StringsKt.lineSequence(noteRecord.rawBody);
                        Iterator it8 = lines.iterator();
                        if (!it8.hasNext()) {
                            throw new NoSuchElementException("Sequence is empty.");
                        }
                        str7 = (String) it8.next();
                    }
                    String str8 = str4 + str5 + ": " + str7;
                    DateFormat dateFormat = this.dateFormat;
                    long j = noteRecord.time;
                    String format2 = dateFormat.format(new Date(j));
                    String str6;
                    // Only notices that have text get the first rawBody line after the date in
                    // their subtitle; if rawBody yields no line, or the text is empty, the
                    // subtitle is the date followed by two spaces.
                    if (noteRecord.text.length() != 0) {
                        Sequence lines2 = kotlin.text.StringsKt.lineSequence(noteRecord.rawBody);
                        Iterator it9 = lines2.iterator();
                        str6 = (String) (!it9.hasNext() ? null : it9.next());
                        if (str6 == null) {
                            str6 = "";
                        }
                    } else {
                        str6 = "";
                    }
                    String str10 = format2 + "  " + str6;
                    // The id becomes the tag that onItemClicked opens and that reselection
                    // matches.
                    Long l = noteRecord.id;
                    arrayList5.add(new OptionItem(str8, str10, null, l, null, 20));
                }
                List actions;
                // The delete-all entry exists only when there is at least one notice. Its tag is
                // null, so it never matches a saved selection.
                if (notices.isEmpty()) {
                    actions = EmptyList.INSTANCE;
                } else {
                    ClearNotesHandler clearAll = new ClearNotesHandler(this, 0);
                    actions = kotlin.collections.CollectionsKt.listOf(new OptionItem("Удалить все", null, null, null, clearAll, 14));
                }
                setItems(kotlin.collections.CollectionsKt.plus(arrayList5, actions));
                if (selectedTag2 == null) {
                    return;
                }
                // Matching compares the whole tag, so the same notice id is found even if sorting
                // moved it.
                Iterator it10 = this.items.iterator();
                int i = 0;
                while (true) {
                    if (!it10.hasNext()) {
                        i = -1;
                        break;
                    }
                    if (Intrinsics.areEqual(((OptionItem) it10.next()).tag, selectedTag2)) {
                        break;
                    }
                    i++;
                }
                Integer ix = i;
                if (i < 0) {
                    ix = null;
                }
                if (ix == null) {
                    return;
                }
                this.selectedIndex = ix.intValue();
                return;
            }
        }
    }

    @Override // app.launcher.OptionList
    public final String getEmptyText() {
        switch (this.kind) {
            case 0:
                return "Записей нет\nВключить: Сервис → Вызовы";
            default:
                return "В полной версии";
        }
    }

    @Override // app.launcher.OptionList
    public final String getSelectText() {
        // The select label differs by kind: kind 0 offers options, other kinds open the item.
        switch (this.kind) {
            case 0:
                return "Опции";
            default:
                return "Открыть";
        }
    }

    @Override // app.launcher.OptionList
    public final void onItemClicked(OptionItem item) {
        switch (this.kind) {
            // Items without a File tag do nothing. Otherwise a submenu offers listening through
            // DialogAction2 and deleting through DeleteRecordingAction, both bound to that file.
            case 0: {
                Object obj = item.tag;
                File file = obj instanceof File ? (File) obj : null;
                if (file == null) {
                    return;
                }
                List options = kotlin.collections.CollectionsKt.listOf(new OptionItem[]{
                        new OptionItem("Слушать", null, null, null, new DialogAction2(this, file, item, 1), 14),
                        new OptionItem("Удалить", null, null, null, new DeleteRecordingAction(this, file, 0), 14)});
                MainActivity mainActivity = this.host;
                mainActivity.openScreen(new OptionList(mainActivity, "Опции", options, false, 8));
                return;
            }
            default: {
                // Only a Long tag opens a NoteItem for that id; any other tag is ignored.
                Object obj2 = item.tag;
                Long l = obj2 instanceof Long ? (Long) obj2 : null;
                if (l == null) {
                    return;
                }
                long longValue = l.longValue();
                MainActivity mainActivity2 = this.host;
                mainActivity2.openScreen(new NoteItem(mainActivity2, longValue));
                return;
            }
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so a checked exception passes
        // without a throws clause. The RuntimeException return type lets callers write throw
        // rethrow(e), so the compiler treats that branch as ending.
        throw (T) thrown;
    }
}
