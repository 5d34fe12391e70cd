/*
 * Stand-in for Android's SMS provider (authority sms, Telephony.Sms), which Robolectric lacks;
 * kept in memory, no SQLite. It answers only what the project's code calls:
 *  - query of content://sms (SmsRepository: "type=1", "type=3", "type IN (1,2,4,5,6)",
 *    "address LIKE ? AND type IN (...)", "address=? AND type IN (...)", sort "date ASC|DESC")
 *    and of content://sms/inbox ("read=0", FeatureReceiver and CallLogPage);
 *  - insert into content://sms/outbox (SmsSender) and content://sms/draft (saveDraft), and into
 *    content://sms/inbox|sent for whoever plays the phone's radio: the folder sets type (inbox 1,
 *    sent 2, draft 3, outbox 4); the row gets an _id, and date (now) and read 0 unless given; the
 *    result is content://sms/<id>;
 *  - update of content://sms with "_id=?" (read, seen) and of content://sms/<id> (type);
 *  - delete of content://sms/<id>.
 * Columns: _id, address, body, date, read, type, status (null, read as -1, until a report sets it).
 */
package providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import java.util.ArrayList;
import java.util.List;

public class SmsStandIn extends ContentProvider {
    private static final int ALL = 0, INBOX = 1, SENT = 2, DRAFT = 3, OUTBOX = 4, ID = 10;
    private static final String[] COLUMNS = {"_id", "address", "body", "date", "read", "type", "status"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("sms", null, ALL);
        MATCHER.addURI("sms", "inbox", INBOX);
        MATCHER.addURI("sms", "sent", SENT);
        MATCHER.addURI("sms", "draft", DRAFT);
        MATCHER.addURI("sms", "outbox", OUTBOX);
        MATCHER.addURI("sms", "#", ID);
    }

    private final MemoryTable sms = new MemoryTable();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The rows a URI names: all, one folder (by type) or one message (by _id). */
    private List<ContentValues> scope(Uri uri, String selection, String[] selectionArgs) {
        int code = MATCHER.match(uri);
        List<ContentValues> rows;
        if (code == ALL) {
            rows = new ArrayList<>(sms.rows);
        } else if (code == ID) {
            rows = MemoryTable.select(sms.rows, "_id=?", new String[]{uri.getLastPathSegment()});
        } else if (code >= INBOX && code <= OUTBOX) {
            rows = MemoryTable.select(sms.rows, "type=?", new String[]{String.valueOf(code)});
        } else {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return MemoryTable.select(rows, selection, selectionArgs);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = scope(uri, selection, selectionArgs);
        MemoryTable.sort(rows, sortOrder);
        return MemoryTable.cursor(projection, COLUMNS, rows);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        int code = MATCHER.match(uri);
        if (code < INBOX || code > OUTBOX) throw new UnsupportedOperationException("Unknown uri: " + uri);
        ContentValues row = new ContentValues(values);
        row.put("type", code);
        if (!row.containsKey("date")) row.put("date", System.currentTimeMillis());
        if (!row.containsKey("read")) row.put("read", 0);
        Uri result = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, sms.add(row).getAsLong("_id"));
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<ContentValues> rows = scope(uri, selection, selectionArgs);
        for (ContentValues row : rows) row.putAll(values);
        if (!rows.isEmpty()) getContext().getContentResolver().notifyChange(uri, null);
        return rows.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> rows = scope(uri, selection, selectionArgs);
        sms.rows.removeAll(rows);
        if (!rows.isEmpty()) getContext().getContentResolver().notifyChange(uri, null);
        return rows.size();
    }
}
