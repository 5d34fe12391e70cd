/*
 * Persists notification records and a set of dismissed-notice keys as files in device-protected
 * storage, which is readable before the user unlocks the device. loadNotices parses
 * app_notices.json once and keeps the list in cache. findNotice and saveNotices work on that same
 * list, so changes made to it are what saveNotices writes back. markNoticesGone loads
 * app_notices_gone.txt into goneKeys on first use, adds keys, trims the set to 500 entries and
 * rewrites the file.
 */
package app.launcher;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.SetsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class NotificationStore {

    /**
     * Null means the file has not been read yet. A missing or unreadable file still leaves an
     * empty list here, so the file is not read again in this process.
     */
    public static ArrayList cache;

    /**
     * A LinkedHashSet keeps insertion order and ignores duplicate keys, so marking the same key
     * again does not grow the set.
     */
    public static LinkedHashSet goneKeys;
    public static final NotificationStore INSTANCE = new NotificationStore();

    public static final HashMap map = new HashMap();

    static {
        SetsKt.setOf(new String[]{"android", "com.android.systemui", "com.android.providers.downloads", "com.android.vending", "com.google.android.gms", "com.android.phone", "com.android.server.telecom", "com.android.dialer", "com.duoqin.systemupdate"});
        SetsKt.setOf(new String[]{"call", "missed_call", "progress", "transport", "service", "sys", "navigation", "stopwatch", "alarm"});
    }

    public final synchronized void markNoticesGone(Context context, List list) {
        LinkedHashSet set;
        set = goneKeys;
        if (set == null) {
            List list2;
            try {
                File filesDir = context.createDeviceProtectedStorageContext().getFilesDir();
                ArrayList lines = (ArrayList) FilesKt.readLines(new File(filesDir, "app_notices_gone.txt"), Charsets.UTF_8);
                list2 = new ArrayList();
                for (Object obj : lines) {
                    // Lines for which StringsKt.isBlank returns true are dropped before the set is
                    // built.
                    if (!StringsKt.isBlank((String) obj)) {
                        list2.add(obj);
                    }
                }
            } catch (Exception ignored) {
                // A failed read falls back to EmptyList.INSTANCE instead of propagating the error.
                list2 = EmptyList.INSTANCE;
            }
            set = new LinkedHashSet(list2);
            goneKeys = set;
        }
        for (NoteRecord record : (List<NoteRecord>) list) {
            // Each entry is key|keySuffix and is stored one per line in the file.
            set.add(record.key + "|" + record.keySuffix);
        }
        // Keep only the most recent 500 entries
        while (set.size() > 500) {
            set.remove(CollectionsKt.first(set));
        }
        // Write failures are swallowed, and the in-memory set still holds the new keys.
        try {
            File filesDir2 = context.createDeviceProtectedStorageContext().getFilesDir();
            FilesKt.writeText(new File(filesDir2, "app_notices_gone.txt"), CollectionsKt.joinToString(set, "\n", "", "", -1, "...", null), Charsets.UTF_8);
        } catch (Exception ignored) {
        }
    }

    /**
     * Scans the cached list for the first record whose id matches and returns null when none does.
     * On first use it loads the file through loadNotices.
     */
    public final synchronized NoteRecord findNotice(Context ctx, long id) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Iterator it = loadNotices(ctx).iterator();
        Object obj;
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (((NoteRecord) obj).id == id) {
                break;
            }
        }
        return (NoteRecord) obj;
    }

    public final synchronized ArrayList loadNotices(Context context) {
        ArrayList arrayList = cache;
        if (arrayList != null) {
            return arrayList;
        }
        ArrayList<NoteRecord> result = new ArrayList<>();
        try {
            File filesDir = context.createDeviceProtectedStorageContext().getFilesDir();
            String text = FilesKt.readText(new File(filesDir, "app_notices.json"), Charsets.UTF_8);
            JSONArray arr = new JSONArray(text);
            int len = arr.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonObj = arr.getJSONObject(i);
                // id is read with getLong, so a record without one throws. Any read or parse error
                // ends the loop but keeps the records parsed so far, and that partial or empty
                // list is still cached.
                NoteRecord rec = new NoteRecord(
                        jsonObj.getLong("id"),
                        jsonObj.optString("pkg"),
                        jsonObj.optString("app"),
                        jsonObj.optString("title"),
                        jsonObj.optString("text"),
                        jsonObj.optLong("time"),
                        jsonObj.optBoolean("read"),
                        jsonObj.optString("key")
                );
                result.add(rec);
            }
        } catch (Exception ignored) {
        }
        cache = result;
        return result;
    }

    public final synchronized void saveNotices(Context context) {
        try {
            ArrayList records = loadNotices(context);
            JSONArray arr = new JSONArray();
            for (Object obj : records) {
                NoteRecord note = (NoteRecord) obj;
                arr.put(new JSONObject()
                        .put("id", note.id)
                        .put("pkg", note.pkg)
                        .put("app", note.app)
                        .put("title", note.title)
                        .put("text", note.text)
                        .put("time", note.time)
                        .put("read", note.read)
                        .put("key", note.key));
            }
            try {
                File filesDir = context.createDeviceProtectedStorageContext().getFilesDir();
                File notices = new File(filesDir, "app_notices.json");
                // Writing to a .tmp file and then renaming it means a failure during the write
                // leaves the previous app_notices.json in place.
                File temp = new File(notices.getPath() + ".tmp");
                String jsonStr = arr.toString();
                Intrinsics.checkNotNullExpressionValue(jsonStr, "toString(...)");
                FilesKt.writeText(temp, jsonStr, Charsets.UTF_8);
                temp.renameTo(notices);
            } catch (Exception ignored) {
            }
        } catch (Throwable th) {
            // File errors are swallowed by the inner catch; anything thrown while building the
            // JSON reaches this point and is rethrown unchanged.
            throw rethrow(th);
        }
    }

    // Rethrows any throwable (including checked ones) without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
