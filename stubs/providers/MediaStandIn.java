/*
 * Stand-in for Android's media provider (authority media, MediaStore), which Robolectric lacks;
 * rows kept in memory (no SQLite), file bytes in files under Environment's external storage
 * directory (_data = <root>/<relative_path><_display_name>). The volumes external and
 * external_primary are one store. It answers only what the project's code calls:
 *  - audio/media: query (PlaybackManager: "duration >= 20000 AND is_ringtone = 0 AND
 *    is_notification = 0 AND is_alarm = 0", sort "title COLLATE NOCASE"; TelephonyMediaUtils:
 *    "_data = ?"), insert + openOutputStream + update is_pending + delete "_display_name=?"
 *    (TonePlayer), and audio/media/<id> as a data source (PlaybackManager);
 *  - images/media and video/media: query sorted "date_added DESC" (TelephonyMediaUtils) and
 *    loadThumbnail of images/media/<id> (the image file itself; an audio or video row has no
 *    image, so loadThumbnail throws FileNotFoundException, which its callers catch);
 *  - downloads: insert + openOutputStream (contacts export), query "_display_name LIKE ?" sorted
 *    "date_added DESC" and openInputStream of downloads/<id> (vCard import).
 * Insert assigns _id, date_added (seconds), relative_path (Music/, Pictures/, Movies/,
 * Download/), title (display name without extension), bucket_display_name and is_ringtone,
 * is_notification, is_alarm 0 unless given; the same insert seeds a test's or the start command's
 * media. _size is the file's length. Columns: those the code's projections name.
 */
package providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStandIn extends ContentProvider {
    private static final int AUDIO = 1, IMAGES = 2, VIDEO = 3, DOWNLOADS = 4, ID = 10;
    private static final String[] KIND_PATHS = {null, "audio/media", "images/media", "video/media", "downloads"};
    private static final String[] DEFAULT_DIRS = {null, "Music/", "Pictures/", "Movies/", "Download/"};
    private static final String[] COLUMNS = {"_id", "_data", "_display_name", "title", "relative_path",
            "bucket_display_name", "date_added", "datetaken", "_size", "width", "height", "duration", "artist", "album", "album_id"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int kind = AUDIO; kind <= DOWNLOADS; kind++) {
            MATCHER.addURI(MediaStore.AUTHORITY, "*/" + KIND_PATHS[kind], kind);
            MATCHER.addURI(MediaStore.AUTHORITY, "*/" + KIND_PATHS[kind] + "/#", kind + ID);
        }
    }

    /** Rows of every kind; the kind is kept under "kind", which no query exposes. */
    private final MemoryTable media = new MemoryTable();

    @Override
    public boolean onCreate() {
        return true;
    }

    private static int code(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) throw new UnsupportedOperationException("Unknown uri: " + uri);
        return code;
    }

    /** The rows a URI names (a collection or one item), with _size from the file, then selected. */
    private List<ContentValues> scope(Uri uri, String selection, String[] selectionArgs) {
        int code = code(uri);
        List<ContentValues> rows = MemoryTable.select(media.rows, "kind=?", new String[]{String.valueOf(code % ID)});
        if (code > ID) rows = MemoryTable.select(rows, "_id=?", new String[]{uri.getLastPathSegment()});
        for (ContentValues row : rows) {
            File file = new File(row.getAsString("_data"));
            if (file.isFile()) row.put("_size", file.length());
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
        int kind = code(uri);
        if (kind > ID) throw new UnsupportedOperationException("Insert into an item: " + uri);
        ContentValues row = new ContentValues(values);
        row.put("kind", kind);
        String dir = row.getAsString("relative_path");
        if (dir == null || dir.isEmpty()) dir = DEFAULT_DIRS[kind];
        if (!dir.endsWith("/")) dir += "/";
        row.put("relative_path", dir);
        String[] dirs = dir.split("/");
        row.put("bucket_display_name", dirs[dirs.length - 1]);
        if (!row.containsKey("date_added")) row.put("date_added", System.currentTimeMillis() / 1000);
        for (String flag : new String[]{"is_ringtone", "is_notification", "is_alarm"}) {
            if (!row.containsKey(flag)) row.put(flag, 0);
        }
        ContentValues stored = media.add(row);
        long id = stored.getAsLong("_id");
        String name = stored.getAsString("_display_name");
        if (stored.getAsString("_data") != null && name == null) name = new File(stored.getAsString("_data")).getName();
        if (name == null) name = String.valueOf(id);
        stored.put("_display_name", name);
        if (stored.getAsString("title") == null) stored.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        if (stored.getAsString("_data") == null) {
            stored.put("_data", new File(Environment.getExternalStorageDirectory(), dir + name).getPath());
        }
        Uri result = ContentUris.withAppendedId(uri, id);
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
        media.rows.removeAll(rows);
        for (ContentValues row : rows) new File(row.getAsString("_data")).delete();
        if (!rows.isEmpty()) getContext().getContentResolver().notifyChange(uri, null);
        return rows.size();
    }

    /** The item's mime_type, so loadThumbnail ("image/*") opens only images. */
    @Override
    public synchronized String getType(Uri uri) {
        if (code(uri) < ID) return null;
        List<ContentValues> rows = scope(uri, null, null);
        return rows.isEmpty() ? null : rows.get(0).getAsString("mime_type");
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<ContentValues> rows = code(uri) > ID ? scope(uri, null, null) : new ArrayList<>();
        if (rows.isEmpty()) throw new FileNotFoundException("No media item: " + uri);
        File file = new File(rows.get(0).getAsString("_data"));
        if (mode.contains("w")) file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
