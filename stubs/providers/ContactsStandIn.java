/*
 * Stand-in for Android's contacts provider (authority com.android.contacts), which Robolectric
 * lacks; kept in memory, no SQLite. It answers only what the project's code calls:
 *  - applyBatch of inserts into raw_contacts (account_type, account_name) and data with a
 *    raw_contact_id back reference (mimetype name / phone_v2, data1, data2): each raw contact
 *    is its own contact, contact_id = the raw contact's;
 *  - update of data with "contact_id=? AND mimetype=?" and "contact_id=? AND mimetype=? AND
 *    data1=?" (data1..data6);
 *  - query of data/phones (contact_id, raw_contact_id, display_name, data1, data2, starred) sorted
 *    "display_name COLLATE LOCALIZED ASC" (ContactsProvider.loadContacts);
 *  - query of phone_lookup/<number> (display_name), numbers compared loosely;
 *  - update of contacts/<id> (starred) and delete of contacts/<id> (its raw contacts and data).
 * display_name is the name row's data1, else the number, as the system provider falls back.
 */
package providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import java.util.ArrayList;
import java.util.List;

public class ContactsStandIn extends ContentProvider {
    private static final int RAW_CONTACTS = 1, DATA = 2, PHONES = 3, PHONE_LOOKUP = 4, CONTACT_ID = 5;
    private static final String NAME = "vnd.android.cursor.item/name";
    private static final String PHONE = "vnd.android.cursor.item/phone_v2";
    private static final String[] PHONE_COLUMNS = {"contact_id", "raw_contact_id", "display_name", "data1", "data2", "starred"};
    private static final String[] LOOKUP_COLUMNS = {"display_name"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(a, "contacts/#", CONTACT_ID);
    }

    private final MemoryTable contacts = new MemoryTable();
    private final MemoryTable rawContacts = new MemoryTable();
    private final MemoryTable data = new MemoryTable();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Gives null for every URI in this stub, whereas Android's contacts provider answers with the
     * MIME type of a row or directory.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS: {
                ContentValues contact = new ContentValues();
                contact.put("starred", 0);
                long contactId = contacts.add(contact).getAsLong("_id");
                ContentValues row = new ContentValues(values);
                row.put("contact_id", contactId);
                long id = rawContacts.add(row).getAsLong("_id");
                changed();
                return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
            }
            case DATA: {
                Long rawId = values.getAsLong("raw_contact_id");
                ContentValues raw = rawId == null ? null : rawContacts.byId(rawId);
                if (raw == null) throw new IllegalArgumentException("raw_contact_id is required");
                ContentValues row = new ContentValues(values);
                row.put("contact_id", raw.getAsLong("contact_id"));
                long id = data.add(row).getAsLong("_id");
                changed();
                return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<ContentValues> rows;
        switch (MATCHER.match(uri)) {
            case DATA:
                rows = MemoryTable.select(data.rows, selection, selectionArgs);
                break;
            case CONTACT_ID:
                rows = MemoryTable.select(contacts.rows, "_id=?", new String[]{uri.getLastPathSegment()});
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        for (ContentValues row : rows) row.putAll(values);
        if (!rows.isEmpty()) changed();
        return rows.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != CONTACT_ID) throw new UnsupportedOperationException("Unknown uri: " + uri);
        String[] id = {String.valueOf(ContentUris.parseId(uri))};
        int n = contacts.remove("_id=?", id).size();
        // The raw contacts and their data are removed outright. Android's provider, for a caller
        // that is not a sync adapter, marks raw contacts deleted rather than removing them.
        rawContacts.remove("contact_id=?", id);
        data.remove("contact_id=?", id);
        if (n > 0) changed();
        return n;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            // The selection and its arguments are ignored here, so every phone row is returned.
            // Android's provider filters by them.
            case PHONES: {
                List<ContentValues> rows = phoneRows();
                MemoryTable.sort(rows, sortOrder);
                return MemoryTable.cursor(projection, PHONE_COLUMNS, rows);
            }
            case PHONE_LOOKUP: {
                String number = uri.getLastPathSegment();
                List<ContentValues> rows = new ArrayList<>();
                for (ContentValues phone : phoneRows()) {
                    String stored = phone.getAsString("data1");
                    if (stored != null && PhoneNumberUtils.compare(stored, number)) rows.add(phone);
                }
                return MemoryTable.cursor(projection, LOOKUP_COLUMNS, rows);
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /** The phone data rows joined with their contact's display_name and starred. */
    private List<ContentValues> phoneRows() {
        List<ContentValues> out = new ArrayList<>();
        for (ContentValues row : data.rows) {
            if (!PHONE.equals(row.getAsString("mimetype"))) continue;
            ContentValues view = new ContentValues(row);
            String contactId = row.getAsString("contact_id");
            String name = null;
            for (ContentValues named : MemoryTable.select(data.rows, "contact_id=? AND mimetype=?", new String[]{contactId, NAME})) {
                name = named.getAsString("data1");
            }
            ContentValues contact = contacts.byId(row.getAsLong("contact_id"));
            view.put("display_name", name != null && !name.isEmpty() ? name : row.getAsString("data1"));
            view.put("starred", contact == null ? 0 : contact.getAsInteger("starred"));
            out.add(view);
        }
        return out;
    }

    private void changed() {
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
    }
}
