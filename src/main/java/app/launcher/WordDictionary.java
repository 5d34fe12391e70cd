/*
 * Holds one language's words, read once from the asset dict/<lang>.txt, an array of word positions
 * ordered by IndexComparator for T9 prefix lookup, and the user's own words from AppPrefs. The
 * fields start empty, so reads before load see no words instead of null. load sets the volatile
 * loaded flag last, so a thread that sees it true also sees words, sortedIndex and userWords
 * filled.
 */
package app.launcher;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/** Словарь + индекс (слова, отсортированные по T9-коду — поиск по префиксу) и пользовательские слова. */
public final class WordDictionary {
    public final String lang;
    public String[] words;
    public int[] sortedIndex;
    public final ArrayList userWords;
    public volatile boolean loaded;

    /**
     * prefix must already be in T9 code form, since each mapped char of str is compared directly
     * with it. A word shorter than the prefix never matches, and an empty prefix matches every
     * word.
     */
    public static boolean hasPrefix(String str, String prefix) {
        if (str.length() < prefix.length()) return false;
        for (int i = 0; i < prefix.length(); i++) {
            String[] mapping = T9Encoder.firstKeys;
            if (T9Encoder.mapChar(str.charAt(i)) != prefix.charAt(i)) return false;
        }
        return true;
    }

    public WordDictionary(final String lang) {
        this.lang = lang;
        this.words = new String[0];
        this.sortedIndex = new int[0];
        this.userWords = new ArrayList();
    }

    public final void load(final Context context) {
        // load itself is not synchronized; the flag only skips repeated loads. WordDictionaryCache
        // calls it while holding its own lock.
        if (this.loaded) {
            return;
        }
        ArrayList list = new ArrayList(250000);
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open("dict/" + this.lang + ".txt"), y.a_2.a), 8192);
            try {
                for (Iterator it = c.a_2.u(br).iterator(); it.hasNext();) {
                    String s = (String) it.next();
                    if (!y.j_2.g0(s)) {
                        list.add(s);
                    }
                }
            } catch (Throwable th) {
                c.a_2.g(br, th);
                throw th;
            }
            c.a_2.g(br, null);
        } catch (Exception ignored) {}
        String[] array = (String[]) list.toArray(new String[0]);
        v.a_2 indices = c.a_2.L(0, array.length);
        // The comparator gets the local array, because this.words still holds the old empty array
        // at this point.
        IndexComparator comp = new IndexComparator(this, array);
        this.sortedIndex = g.j_2.r0(g.j_2.m0(indices, comp));
        this.words = array;
        // userWords is cleared and refilled under its own monitor, so code that locks it never
        // sees it half filled.
        synchronized (userWords) {
            userWords.clear();
            String str = this.lang;
            Set emptySet = g.t_2.a;
            // The key is words_ plus the language, e.g. words_ru for lang "ru".
            Set wordsSet = AppPrefs.getPrefs().getStringSet("words_".concat(str), emptySet);
            wordsSet = wordsSet != null ? wordsSet : emptySet;
            Iterator wordIt = wordsSet.iterator();
            while (wordIt.hasNext()) userWords.add((String) wordIt.next());
        }
        this.loaded = true;
    }

}
