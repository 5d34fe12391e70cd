/*
 * Immutable contact for the list, built from a ContactDraft's data. At construction it derives a
 * section key for grouping and a list of T9Encoder keys for dial-pad search. getTypeLabel turns
 * the stored type of one number into a label.
 */
package app.calls;

import app.launcher.T9Encoder;
import app.launcher.ValueMapper;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public final class ContactItem {
    /**
     * numbers and types are parallel: types.get(i) is the type of numbers.get(i), as loadContacts
     * fills them.
     */
    public final ArrayList<String> numbers;
    public final ArrayList types;
    public final ArrayList searchKeys;
    public final long contactId;
    public final String name;
    public final String sectionKey;
    public final boolean starred;

    public ContactItem(long j, String str, ArrayList arrayList, ArrayList arrayList2, boolean z) {
        this.contactId = j;
        this.name = str;
        this.numbers = arrayList;
        this.types = arrayList2;
        this.starred = z;
        // Splitting on single spaces yields empty pieces where spaces repeat; those pieces are
        // dropped, as are words not starting with a letter.
        Iterable words = StringsKt.split(str, new char[]{' '}, false, 0);
        ArrayList arrayList3 = new ArrayList();
        Iterator it = words.iterator();
        while (true) {
            boolean hasNext = it.hasNext();
            String str2 = "";
            if (!hasNext) {
                break;
            }
            Object next = it.next();
            String str3 = (String) next;
            if (str3.length() > 0) {
                str2 = str3;
            }
            if (str2.length() > 0 && Character.isLetter(str2.charAt(0))) {
                arrayList3.add(next);
            }
        }
        // Built from the first two words that start with a letter
        String initials = CollectionsKt.joinToString(CollectionsKt.take(arrayList3, 2), "", "", "", -1, "...", new ValueMapper(14));
        // A name with no word starting with a letter, such as "123 456", gets "#".
        this.sectionKey = initials.length() == 0 ? "#" : initials;
        String lowerCase = str.toLowerCase(Locale.ROOT);
        // Builds one key per non-empty lowercase word, so a search can match from the start of any
        // word.
        Iterable lowerWords = StringsKt.split(lowerCase, new char[]{' '}, false, 0);
        ArrayList arrayList4 = new ArrayList();
        for (Object obj : lowerWords) {
            String obj2 = (String) obj;
            if (obj2.length() > 0) {
                arrayList4.add(obj);
            }
        }
        ArrayList arrayList5 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList4, 10));
        Iterator it2 = arrayList4.iterator();
        while (it2.hasNext()) {
            arrayList5.add(T9Encoder.encode((String) it2.next()));
        }
        String[] map = T9Encoder.firstKeys;
        // A last key encodes the whole lowercase name with spaces and punctuation removed; for
        // "Ana Maria" the keys come from "ana", "maria" and "anamaria".
        String lowerCase2 = str.toLowerCase(Locale.ROOT);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lowerCase2.length(); i++) {
            char charAt = lowerCase2.charAt(i);
            if (Character.isLetterOrDigit(charAt)) {
                sb.append(charAt);
            }
        }
        String sb2 = sb.toString();
        this.searchKeys = (ArrayList) CollectionsKt.plus(arrayList5, T9Encoder.encode(sb2));
    }

    public final String getTypeLabel(int i) {
        Object obj;
        HashMap hashMap = ContactsProvider.nameCache;
        // An index outside types falls back to type 0, which takes the default label; types 1 and
        // 2 share a label.
        if (i >= 0 && i < this.types.size()) {
            obj = this.types.get(i);
        } else {
            obj = 0;
        }
        switch (((Number) obj).intValue()) {
            case 1:
            case 2:
                return "";
            case 3:
                return "";
            case 17:
                return "";
            case 12:
                return "";
            default:
                return "";
        }
    }
}
