/*
 * Reads and writes the system contacts provider and keeps two static caches. getContacts returns a
 * contact list cached for one minute, rebuilt by loadContacts, which groups phone rows by contact
 * id into ContactItem objects. lookupNameByNumber maps a number to a name through the provider's
 * phone lookup, then through a last-ten-digit match against getContacts. It caches hits and misses
 * alike in nameCache. addContact and setStarred change the provider and, on success, drop both
 * caches so the next read sees the change.
 */
package app.calls;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import format.PhoneUtilsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ContactsProvider {
    /**
     * Null until the first successful load and after any successful write.
     */
    public static List cachedContacts;
    public static long cacheTime;
    /**
     * Maps a number to its name, or to null for a number already looked up without a result.
     */
    public static final HashMap nameCache = new HashMap();

    public static boolean addContact(Context context, String name, String number) {
        // The batch inserts a raw contact, then a name row and a phone row that both use
        // back-reference index 0, the id produced by the first insert.
        ContentProviderOperation[] operations = new ContentProviderOperation[3];
        operations[0] = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue("account_type", null).withValue("account_name", null).build();
        Uri uri = ContactsContract.Data.CONTENT_URI;
        operations[1] = ContentProviderOperation.newInsert(uri).withValueBackReference("raw_contact_id", 0)
                .withValue("mimetype", "vnd.android.cursor.item/name").withValue("data1", name).build();
        // data2 set to 2 stores the number with type Phone.TYPE_MOBILE.
        operations[2] = ContentProviderOperation.newInsert(uri).withValueBackReference("raw_contact_id", 0)
                .withValue("mimetype", "vnd.android.cursor.item/phone_v2").withValue("data1", number)
                .withValue("data2", 2).build();
        ArrayList list = CollectionsKt.arrayListOf(operations);
        try {
            context.getContentResolver().applyBatch("com.android.contacts", list);
            nameCache.clear();
            cachedContacts = null;
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    /** Returns the cached contact list while it is less than a minute old. */
    public static List getContacts(Context context) {
        List list = cachedContacts;
        // For example, with cacheTime at 10000, a call at 69999 gets the cached list and a call at
        // 70000 reloads.
        if (list == null || System.currentTimeMillis() - cacheTime >= 60000) {
            return loadContacts(context);
        }
        return list;
    }

    public static List loadContacts(Context context) {
        String string;
        // Projection indexes: 0 contact id, 1 display name, 2 number, 3 number type, 4 starred
        // flag.
        String[] strArr = {"contact_id", "display_name", "data1", "data2", "starred"};
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        try {
            Cursor query = context.getContentResolver().query(uri, strArr, null, null, "display_name COLLATE LOCALIZED ASC");
            if (query != null) {
                try {
                    rows:
                    while (query.moveToNext()) {
                        long j = query.getLong(0);
                        String string2 = query.getString(1);
                        if (string2 == null) {
                            string2 = "";
                        }
                        String string3 = query.getString(2);
                        // Rows without a number are skipped before any draft is made.
                        if (string3 == null) {
                            continue;
                        } else {
                            Object valueOf = Long.valueOf(j);
                            ContactDraft contactDraft = (ContactDraft) linkedHashMap.get(valueOf);
                            if (contactDraft == null) {
                                // Name and starred come from the first row seen for a contact id;
                                // later rows only add numbers.
                                contactDraft = new ContactDraft(string2, query.getInt(4) != 0);
                                linkedHashMap.put(valueOf, contactDraft);
                            }
                            ArrayList arrayList = contactDraft.numbers;
                            // Skip numbers already stored for this contact
                            Iterator it = arrayList.iterator();
                            while (it.hasNext()) {
                                // The comparison is on the exact string, so "555-1234" and
                                // "5551234" are both kept.
                                if (Intrinsics.areEqual((String) it.next(), string3)) {
                                    continue rows;
                                }
                            }
                            arrayList.add(string3);
                            // The type is added only together with its number, which keeps the two
                            // lists aligned.
                            contactDraft.types.add(Integer.valueOf(query.getInt(3)));
                        }
                    }
                } catch (Throwable th) {
                    // The cursor is passed to closeFinally whether reading ends normally or
                    // throws, before the exception is rethrown.
                    PhoneUtilsKt.closeFinally(query, th);
                    throw th;
                }
                PhoneUtilsKt.closeFinally(query, null);
            }
        } catch (Exception unused) {
            // Any exception, including one rethrown from reading, yields an empty list and leaves
            // the cache unchanged.
            return EmptyList.INSTANCE;
        }
        List contacts = new ArrayList(linkedHashMap.size());
        for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
            long longValue = ((Number) entry.getKey()).longValue();
            ContactDraft contactDraft2 = (ContactDraft) entry.getValue();
            string = contactDraft2.name;
            boolean blank = StringsKt.isBlank(string);
            ArrayList arrayList2 = contactDraft2.numbers;
            // A blank name is replaced by the contact's first number. That number always exists,
            // because a draft is created only together with its first number.
            if (blank) {
                string = (String) CollectionsKt.first(arrayList2);
            }
            ArrayList arrayList3 = contactDraft2.types;
            contacts.add(new ContactItem(longValue, string, arrayList2, arrayList3, contactDraft2.starred));
        }
        // The final order is by lowercase name via SortComparator(1), which replaces the
        // provider's localized order.
        List sorted = CollectionsKt.sortedWith(contacts, new SortComparator(1));
        cachedContacts = sorted;
        cacheTime = System.currentTimeMillis();
        return sorted;
    }

    public static String lookupNameByNumber(Context context, String str) {
        Cursor query;
        // Null or blank input returns null without caching anything.
        if (str == null || StringsKt.isBlank(str)) {
            return null;
        }
        HashMap hashMap = nameCache;
        String str2 = (String) hashMap.get(str);
        if (str2 != null) {
            return str2;
        }
        // A stored null means an earlier miss, so the provider is not asked again.
        if (hashMap.containsKey(str)) {
            return null;
        }
        String str3 = null;
        try {
            // The number is URL-encoded into the PhoneLookup filter URI, and the name from the
            // first matching row is used.
            Uri withAppendedPath = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(str));
            String[] strArr = {"display_name"};
            query = context.getContentResolver().query(withAppendedPath, strArr, null, null, null);
            if (query != null) {
                try {
                    if (query.moveToFirst()) {
                        str3 = query.getString(0);
                    }
                } catch (Throwable th) {
                    PhoneUtilsKt.closeFinally(query, th);
                    throw th;
                }
                PhoneUtilsKt.closeFinally(query, null);
            }
        } catch (Exception unused) {
            // A failed query counts as no match and falls through to the digit comparison.
            str3 = null;
        }
        String str4 = str3;
        if (str4 == null) {
            // Fall back to comparing the last 10 digits with the stored contacts
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < str.length(); i++) {
                char charAt = str.charAt(i);
                if (Character.isDigit(charAt)) {
                    sb.append(charAt);
                }
            }
            String sb2 = sb.toString();
            String found = null;
            // Numbers with fewer than ten digits skip the fallback. For example, the digits of "+1
            // (555) 123-4567" are "15551234567", whose last ten, "5551234567", match a stored
            // "555-123-4567".
            if (sb2.length() >= 10) {
                String lastDigits = StringsKt.takeLast(sb2, 10);
                // getContacts may reload from the provider here; the first contact in sorted order
                // with a matching number wins.
                Iterator it = getContacts(context).iterator();
                contacts:
                while (it.hasNext()) {
                    ContactItem contactItem = (ContactItem) it.next();
                    ArrayList arrayList = contactItem.numbers;
                    Iterator it2 = arrayList.iterator();
                    while (it2.hasNext()) {
                        String str5 = (String) it2.next();
                        StringBuilder sb3 = new StringBuilder();
                        for (int i2 = 0; i2 < str5.length(); i2++) {
                            char charAt2 = str5.charAt(i2);
                            if (Character.isDigit(charAt2)) {
                                sb3.append(charAt2);
                            }
                        }
                        String sb4 = sb3.toString();
                        if (sb4.length() >= 10 && StringsKt.takeLast(sb4, 10).equals(lastDigits)) {
                            found = contactItem.name;
                            break contacts;
                        }
                    }
                }
            }
            str4 = found;
        }
        // The result is cached even when it is null, so a miss is remembered until a write clears
        // the cache.
        nameCache.put(str, str4);
        return str4;
    }

    public static boolean setStarred(Context context, long j, boolean z) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("starred", Integer.valueOf(z ? 1 : 0));
            // Only the starred column of the contact with id j is changed; the caches are then
            // cleared as in addContact.
            context.getContentResolver().update(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, j), contentValues, null, null);
            nameCache.clear();
            cachedContacts = null;
            return true;
        } catch (Exception unused) {
            return false;
        }
    }
}
