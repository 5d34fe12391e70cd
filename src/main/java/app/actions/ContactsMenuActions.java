/*
 * Runs one contacts-screen menu command when invoked as a Kotlin Function0; the kind fixed at
 * construction picks which one, and every branch returns Unit. Each branch first closes the host's
 * menu. It then either returns control to the screen, opens another screen, or does the work
 * inline and reports through a toast. Export loads contacts fresh, builds one vCard text and
 * writes it to shared Downloads through MediaStore. Import lists .vcf files already in Downloads
 * and hands them to VCardImportTask. The last branch counts the screen's loaded contacts and its
 * starred ones.
 */
package app.actions;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.belnovio.launcher.MainActivity;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.Strings;
import app.calls.ContactItem;
import app.calls.ContactsProvider;
import app.launcher.BaseKeyHandler;
import app.launcher.OptionItem;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class ContactsMenuActions implements Function0 {
    /**
     * Selects the branch in invoke: 0 to 4 pick a command, and any other value runs the counting
     * branch under default.
     */
    public final int kind;
    public final ContactsScreen owner;

    public ContactsMenuActions(ContactsScreen screen, int i) {
        this.kind = i;
        this.owner = screen;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                ContactsScreen screen = this.owner;
                screen.host.popScreen();
                // Closing the menu before activate means the screen takes over with no menu left
                // on top.
                screen.activate();
                return Unit.INSTANCE;
            }
            case 1: {
                BaseKeyHandler screen = this.owner;
                screen.host.popScreen();
                MainActivity host = screen.host;
                Intrinsics.checkNotNullParameter(host, "host");
                // The panel passes the entered text to this delegate, which gets the host and an
                // empty starting string.
                ContactInputCallback entryDelegate = new ContactInputCallback(host, "", 1);
                host.openScreen(new TextEntryPanel(host, "\u0418\u043c\u044f:", "", false, false, null, entryDelegate, 56));
                return Unit.INSTANCE;
            }
            case 2: {
                BaseKeyHandler screen = this.owner;
                screen.host.popScreen();
                MainActivity host = screen.host;
                host.openScreen(new SpeedDialScreen(host));
                return Unit.INSTANCE;
            }
            case 3: {
                BaseKeyHandler screen = this.owner;
                screen.host.popScreen();
                MainActivity host = screen.host;
                String message;
                Intrinsics.checkNotNullParameter(host, "host");
                // Reads contacts from ContactsProvider each time instead of using the screen's
                // already loaded list, so the export matches the provider's current data.
                List contacts = ContactsProvider.loadContacts(host);
                // With no contacts no file is created and only the fixed message is shown.
                if (contacts.isEmpty()) {
                    message = "\u041d\u0435\u0442 \u043a\u043e\u043d\u0442\u0430\u043a\u0442\u043e\u0432";
                } else {
                    // Builds all cards in one string, one BEGIN:VCARD/END:VCARD block per contact,
                    // with CRLF line endings as vCard 3.0 expects.
                    StringBuilder document = new StringBuilder();
                    for (ContactItem contact : (List<ContactItem>) contacts) {
                        document.append("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:");
                        document.append(TelephonyMediaUtils.escapeVCardText(contact.name));
                        // N has five semicolon-separated parts; this leaves the first empty, puts
                        // the escaped name in the second, and leaves the last three empty.
                        document.append("\r\nN:;");
                        document.append(TelephonyMediaUtils.escapeVCardText(contact.name));
                        document.append(";;;\r\n");
                        // Each number becomes its own TEL line and is written unescaped. A contact
                        // with no numbers still gets a card holding only FN and N.
                        for (String number : contact.numbers) {
                            document.append("TEL;TYPE=CELL:");
                            document.append(number);
                            document.append("\r\n");
                        }
                        document.append("END:VCARD\r\n");
                    }
                    String cardsText = document.toString();
                    try {
                        // The timestamp has minute resolution, so two exports in the same minute
                        // ask for the same display name.
                        String fileName = "\u043a\u043e\u043d\u0442\u0430\u043a\u0442\u044b_" + new SimpleDateFormat("yyyy-MM-dd_HHmm", new Locale("ru")).format(new Date()) + ".vcf";
                        ContentValues cv = new ContentValues();
                        cv.put("_display_name", fileName);
                        cv.put("mime_type", "text/x-vcard");
                        // Places the file under Download/Belnovio. MediaStore.Downloads and
                        // relative_path need Android 10 (API 29) or later.
                        cv.put("relative_path", "Download/Belnovio");
                        // A null Uri means the row could not be created, which leads to the
                        // failure message below.
                        Uri uri = host.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv);
                        if (uri != null) {
                            OutputStream os = host.getContentResolver().openOutputStream(uri);
                            if (os != null) {
                                try {
                                    Intrinsics.checkNotNullExpressionValue(cardsText, "toString(...)");
                                    // The whole document is encoded as UTF-8 and written in a
                                    // single call.
                                    byte[] bytes = cardsText.getBytes(Charsets.UTF_8);
                                    Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                                    os.write(bytes);
                                } catch (Throwable th) {
                                    CloseableKt.closeFinally(os, th);
                                    throw th;
                                }
                                CloseableKt.closeFinally(os, null);
                            }
                            // The message carries the number of exported contacts and the path as
                            // the user sees it.
                            message = "\u0421\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u043e " + contacts.size() + " \u043a\u043e\u043d\u0442\u0430\u043a\u0442\u043e\u0432\n\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0438/Belnovio/" + fileName;
                        } else {
                            message = "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0441\u043e\u0437\u0434\u0430\u0442\u044c \u0444\u0430\u0439\u043b";
                        }
                    } catch (Exception e) {
                        message = Strings.concat("\u041e\u0448\u0438\u0431\u043a\u0430: ", e.getMessage());
                    }
                }
                // Every outcome of the export, including the empty case, ends in this 2.5-second
                // toast.
                MainActivity.showToast(host, message, 2500L, 4);
                return Unit.INSTANCE;
            }
            case 4: {
                ContactsScreen screen = this.owner;
                screen.host.popScreen();
                MainActivity host = screen.host;
                Intrinsics.checkNotNullParameter(host, "host");
                List exportFiles;
                try {
                    // found is assigned to exportFiles before the query, so a successful run
                    // returns the filled list.
                    ArrayList<Pair> found = new ArrayList<>();
                    exportFiles = found;
                    // Matches any display name ending in .vcf anywhere in Downloads, not only this
                    // app's folder, newest first. Column 0 is the id and column 1 is the name.
                    Cursor cursor = host.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, new String[]{"_id", "_display_name"}, "_display_name LIKE ?", new String[]{"%.vcf"}, "date_added DESC");
                    if (cursor != null) {
                        try {
                            while (cursor.moveToNext()) {
                                // The content Uri is built from the row id, so VCardImportTask can
                                // open each file through the resolver.
                                found.add(new Pair(cursor.getString(1), ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cursor.getLong(0))));
                            }
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(cursor, th);
                            throw th;
                        }
                        CloseableKt.closeFinally(cursor, null);
                    }
                } catch (Exception e) {
                    // Any failure throws away rows already collected and is treated as there being
                    // no files.
                    exportFiles = CollectionsKt.emptyList();
                }
                if (exportFiles.isEmpty()) {
                    MainActivity.showToast(host, "\u0424\u0430\u0439\u043b\u043e\u0432 \u043a\u043e\u043f\u0438\u0439 \u043d\u0435\u0442", 0L, 6);
                } else {
                    ArrayList messageRows = new ArrayList(CollectionsKt.collectionSizeOrDefault(exportFiles, 10));
                    for (Pair pair : (List<Pair>) exportFiles) {
                        String fileName = (String) pair.getFirst();
                        Object fileUri = pair.getSecond();
                        // Each file becomes an OptionItem row with the name as the first argument and
                        // the Uri as the fourth.
                        messageRows.add(new OptionItem(fileName, null, null, fileUri, null, 22));
                    }
                    host.openScreen(new VCardImportTask(screen, host, messageRows));
                }
                return Unit.INSTANCE;
            }
            default: {
                ContactsScreen screen = this.owner;
                screen.host.popScreen();
                // Counts the contacts the screen already holds, not a fresh load. For example, 10
                // contacts with 3 starred produce a toast built from 10 and 3.
                int total = screen.contacts.size();
                int favorites = 0;
                if (!screen.contacts.isEmpty()) {
                    Iterator<ContactItem> it = screen.contacts.iterator();
                    while (it.hasNext()) {
                        if (it.next().starred) {
                            favorites++;
                            // The count wrapping below zero is reported as an overflow instead of
                            // showing a negative number.
                            if (favorites < 0) {
                                CollectionsKt.throwCountOverflow();
                                throw null;
                            }
                        }
                    }
                }
                MainActivity.showToast(screen.host, Strings.concatTwoInts(total, favorites, "\u041a\u043e\u043d\u0442\u0430\u043a\u0442\u043e\u0432: ", "\n\u0418\u0437\u0431\u0440\u0430\u043d\u043d\u044b\u0445: "), 0L, 6);
                return Unit.INSTANCE;
            }
        }
    }
}
