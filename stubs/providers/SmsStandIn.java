/*
 * Stand-in for Android's SMS provider (authority sms, Telephony.Sms), which Robolectric lacks;
 * kept in memory, no SQLite. It answers only what the project's code calls:
 *  - query of content://sms (SmsRepository: "type=1", "type=3", "type IN (1,2,4,5,6)",
 *    "address LIKE ? AND type IN (...)", "address=? AND type IN (...)", sort "date ASC|DESC")
 *    and of content://sms/inbox ("read=0", FeatureReceiver and CallLogPage);
 *  - insert into content://sms/outbox (SmsSender) and content://sms/draft (saveDraft), and into
 *    content://sms or content://sms/inbox|sent for whoever plays the phone's radio: the folder
 *    sets type (inbox 1, sent 2, draft 3, outbox 4); the row gets an _id, date (now), read and
 *    seen 0, status -1 unless given, and the thread_id of its address (one thread per address,
 *    numbers compared loosely); the result is content://sms/<id>;
 *  - update of content://sms with "_id=?" (read, seen) and of content://sms/<id> (type);
 *  - delete of content://sms/<id>.
 * Columns: _id, thread_id, address, body, date, read, seen, type, status.
 */
package providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import java.util.ArrayList;
import java.util.List;

public class SmsStandIn extends ContentProvider {
    private static final int ALL = 0, INBOX = 1, SENT = 2, DRAFT = 3, OUTBOX = 4, ID = 10;
    private static final String[] COLUMNS = {"_id", "thread_id", "address", "body", "date", "read", "seen", "type", "status"};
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
    /** Thread addresses; the thread id is the index + 1. */
    private final List<String> threads = new ArrayList<>();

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
        if (code != ALL && (code < INBOX || code > OUTBOX)) throw new UnsupportedOperationException("Unknown uri: " + uri);
        ContentValues row = new ContentValues(values);
        if (code != ALL) row.put("type", code);
        if (!row.containsKey("type")) row.put("type", Telephony.Sms.MESSAGE_TYPE_INBOX);
        if (!row.containsKey("date")) row.put("date", System.currentTimeMillis());
        if (!row.containsKey("read")) row.put("read", 0);
        if (!row.containsKey("seen")) row.put("seen", 0);
        if (!row.containsKey("status")) row.put("status", Telephony.Sms.STATUS_NONE);
        row.put("thread_id", threadId(row.getAsString("address")));
        Uri result = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, sms.add(row).getAsLong("_id"));
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<ContentValues> rows = scope(uri, selection, selectionArgs);
        for (ContentValues row : rows) {
            row.putAll(values);
            if (values.containsKey("address")) row.put("thread_id", threadId(row.getAsString("address")));
        }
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

    /** The thread of an address, made on first use; numbers that compare equal share one. */
    private long threadId(String address) {
        String a = address == null ? "" : address;
        for (int i = 0; i < threads.size(); i++) {
            String t = threads.get(i);
            if (t.equals(a) || (hasDigit(t) && hasDigit(a) && PhoneNumberUtils.compare(t, a))) return i + 1;
        }
        threads.add(a);
        return threads.size();
    }

    private static boolean hasDigit(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) return true;
        }
        return false;
    }
}
