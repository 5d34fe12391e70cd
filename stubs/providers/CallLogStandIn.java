/*
 * Stand-in for Android's call-log provider (authority call_log, CallLog.Calls), which
 * Robolectric lacks; kept in memory, no SQLite. It answers only content://call_log/calls:
 *  - query with "type=?", "type IN (?,?)", "type=? AND new=1", "number LIKE ?", "date>?" or no
 *    selection, sort "date DESC" (CallLogPage, ContactPage, MaintenanceAction, PhoneUtilsKt);
 *  - insert, the system's part after a call ends: _id assigned, date (now) and new 1 unless given;
 *    the result is content://call_log/calls/<id>;
 *  - update with "type=? AND new=1" (new, is_read; CallLogPage);
 *  - delete with "_id=?" (DeferredTask2) or of everything (CallLogAction).
 * Columns: those the code's projections name (_id, number, name, type, date, duration, subscription_id).
 */
package providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import java.util.List;

public class CallLogStandIn extends ContentProvider {
    private static final int CALLS = 1;
    private static final String[] COLUMNS = {"_id", "number", "name", "type", "date", "duration", "subscription_id"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
    }

    private final MemoryTable calls = new MemoryTable();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static void check(Uri uri) {
        if (MATCHER.match(uri) != CALLS) throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        check(uri);
        List<ContentValues> rows = MemoryTable.select(calls.rows, selection, selectionArgs);
        MemoryTable.sort(rows, sortOrder);
        return MemoryTable.cursor(projection, COLUMNS, rows);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        check(uri);
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("date")) row.put("date", System.currentTimeMillis());
        if (!row.containsKey("new")) row.put("new", 1);
        Uri result = ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, calls.add(row).getAsLong("_id"));
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        return result;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        check(uri);
        List<ContentValues> rows = MemoryTable.select(calls.rows, selection, selectionArgs);
        for (ContentValues row : rows) row.putAll(values);
        if (!rows.isEmpty()) getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        return rows.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        check(uri);
        int n = calls.remove(selection, selectionArgs).size();
        if (n > 0) getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        return n;
    }
}
