/*
 * A list opened from the contacts screen in one of two modes. With a contact name it lists that
 * contact's numbers (tag = the raw number): picking one closes this list and the contacts screen
 * and hands the number to the contacts screen's callback. Without a name it lists the .vcf backup
 * files found in Downloads (tag = content Uri): picking one reads the vCard 3.0 cards that the
 * contacts export writes (FN and TEL lines with \, \; \\ escapes), adds each card that has a
 * number as one contact with all its numbers, shows how many were restored and reloads the contacts screen.
 */
package app.actions;

import android.content.ContentProviderOperation;
import android.net.Uri;
import android.provider.ContactsContract;

import app.calls.ContactsProvider;
import app.launcher.OptionItem;
import app.launcher.OptionList;

import com.belnovio.launcher.MainActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class VCardImportTask extends OptionList {
    public final ContactsScreen screen;
    /** true: choose one number of a contact; false: restore contacts from a file. */
    public final boolean pickNumber;

    public VCardImportTask(ContactsScreen screen, MainActivity host, String contactName, List<OptionItem> rows) {
        super(host, contactName, rows, false);
        this.screen = screen;
        this.pickNumber = true;
    }

    public VCardImportTask(ContactsScreen screen, MainActivity host, List<OptionItem> rows) {
        super(host, "Восстановить из файла", rows, false);
        this.screen = screen;
        this.pickNumber = false;
    }

    @Override
    public void onItemClicked(OptionItem item) {
        if (pickNumber) {
            host.popScreen();
            host.popScreen();
            screen.callback.invoke(item.tag);
            return;
        }
        Uri uri = (Uri) item.tag;
        MainActivity activity = host;
        activity.popScreen();
        MainActivity.showToast(activity, "Восстанавливаю…", 20000L, 4);
        new Thread(() -> {
            int restored = -1;
            try {
                restored = importCards(activity, uri);
            } catch (Exception e) {
            }
            int count = restored;
            activity.runOnUiThread(() -> {
                MainActivity.showToast(activity, count < 0 ? "Не удалось прочитать файл" : "Восстановлено контактов: " + count, 2500L, 4);
                screen.onResume();
            });
        }).start();
    }

    /** Adds every card of the file that has a number; returns how many cards were added. */
    private static int importCards(MainActivity activity, Uri uri) throws Exception {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            return -1;
        }
        int added = 0;
        String name = null;
        ArrayList<String> numbers = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).toUpperCase(Locale.ROOT);
                String value = line.substring(colon + 1);
                String field = key.indexOf(';') >= 0 ? key.substring(0, key.indexOf(';')) : key;
                if (field.equals("BEGIN")) {
                    name = null;
                    numbers.clear();
                } else if (field.equals("FN")) {
                    name = unescape(value).trim();
                } else if (field.equals("TEL")) {
                    String number = value.trim();
                    if (number.length() > 0) {
                        numbers.add(number);
                    }
                } else if (field.equals("END")) {
                    if (!numbers.isEmpty() && addCard(activity, name != null && name.length() > 0 ? name : numbers.get(0), numbers)) {
                        added++;
                    }
                    numbers.clear();
                    name = null;
                }
            }
        }
        ContactsProvider.nameCache.clear();
        ContactsProvider.cachedContacts = null;
        return added;
    }

    /** Adds one contact holding all the card's numbers, in one batch as ContactsProvider.addContact does. */
    private static boolean addCard(MainActivity activity, String name, List<String> numbers) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue("account_type", null).withValue("account_name", null).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0)
                .withValue("mimetype", "vnd.android.cursor.item/name").withValue("data1", name).build());
        for (String number : numbers) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0)
                    .withValue("mimetype", "vnd.android.cursor.item/phone_v2").withValue("data1", number).withValue("data2", 2).build());
        }
        try {
            activity.getContentResolver().applyBatch("com.android.contacts", ops);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Undoes the export's escaping: \, \; \\. */
    private static String unescape(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                b.append(s.charAt(++i));
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }
}
