/*
 * The contacts screen's "Сохранить копию" writes every contact as vCard 3.0 to
 * Download/Belnovio, and "Восстановить из файла" lists the .vcf files and restores the chosen one.
 */
package app.actions;

import static app.actions.ContactsTest.choose;
import static app.actions.ContactsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;

import app.calls.ContactItem;
import app.calls.ContactsProvider;

import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VCardTest {

    /** A phone data row for the raw contact that holds the given number. */
    static android.content.ContentValues phoneRow(MainActivity a, String existing, String number) {
        long raw;
        try (Cursor c = a.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"raw_contact_id", "data1"}, null, null, null)) {
            raw = -1;
            while (c.moveToNext()) if (existing.equals(c.getString(1))) raw = c.getLong(0);
        }
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("raw_contact_id", raw);
        v.put("mimetype", "vnd.android.cursor.item/phone_v2");
        v.put("data1", number);
        v.put("data2", 2);
        return v;
    }

    @Test
    public void exportThenRestore() throws Exception {
        ContactsProvider.cachedContacts = null;
        MainActivity a = Host.start();
        ContactsProvider.addContact(a, "Иванов, Пётр", "+79001112233");
        ContactsProvider.addContact(a, "Мария", "89005556677");
        // a second number of Мария's, on the same raw contact
        a.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, phoneRow(a, "89005556677", "+74951234567"));
        ContactsScreen list = new ContactsScreen(a, null);
        a.openScreen(list);
        Host.idle();
        Host.press(a, KeyEvent.KEYCODE_MENU);
        choose(a, "Сохранить копию");
        assertTrue(a.toastText, a.toastText.startsWith("Сохранено 2 контактов\nЗагрузки/Belnovio/контакты_"));
        String text;
        try (Cursor c = a.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, new String[]{"_id", "_display_name"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertTrue(c.getString(1).endsWith(".vcf"));
            try (InputStream in = a.getContentResolver().openInputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, c.getLong(0)))) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        assertTrue(text.startsWith("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Иванов\\, Пётр\r\n"));
        assertTrue(text.contains("TEL;TYPE=CELL:89005556677\r\nTEL;TYPE=CELL:+74951234567\r\nEND:VCARD\r\n"));

        for (Object o : ContactsProvider.loadContacts(a))
            a.getContentResolver().delete(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, ((ContactItem) o).contactId), null, null);
        ContactsProvider.cachedContacts = null;
        Host.press(a, KeyEvent.KEYCODE_DPAD_UP); // closes the toast
        list.onResume();
        assertTrue(list.items.isEmpty());
        Host.press(a, KeyEvent.KEYCODE_MENU);
        choose(a, "Восстановить из файла");
        assertTrue(Host.top(a) instanceof VCardImportTask);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        for (int i = 0; i < 100 && !a.toastText.startsWith("Восстановлено"); i++) {
            Thread.sleep(50);
            Host.idle();
        }
        assertEquals("Восстановлено контактов: 2", a.toastText);
        assertEquals(List.of("И", "Иванов, Пётр", "М", "Мария"), titles(list));
        assertEquals("+79001112233", ((ContactItem) list.items.get(1).payload).numbers.get(0));
        assertEquals(List.of("89005556677", "+74951234567"), ((ContactItem) list.items.get(3).payload).numbers);
    }
}
