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
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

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
            if (T9Encoder.map(str.charAt(i)) != prefix.charAt(i)) return false;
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
            BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open("dict/" + this.lang + ".txt"), Charsets.UTF_8), 8192);
            try {
                for (Iterator it = TextStreamsKt.lineSequence(br).iterator(); it.hasNext();) {
                    String s = (String) it.next();
                    if (!StringsKt.isBlank(s)) {
                        list.add(s);
                    }
                }
            } catch (Throwable th) {
                CloseableKt.closeFinally(br, th);
                throw th;
            }
            CloseableKt.closeFinally(br, null);
        } catch (Exception ignored) {}
        String[] array = (String[]) list.toArray(new String[0]);
        IntProgression indices = RangesKt.until(0, array.length);
        // The comparator gets the local array, because this.words still holds the old empty array
        // at this point.
        IndexComparator comp = new IndexComparator(this, array);
        this.sortedIndex = CollectionsKt.toIntArray(CollectionsKt.sortedWith(indices, comp));
        this.words = array;
        // userWords is cleared and refilled under its own monitor, so code that locks it never
        // sees it half filled.
        synchronized (userWords) {
            userWords.clear();
            String str = this.lang;
            Set emptySet = SetsKt.emptySet();
            // The key is words_ plus the language, e.g. words_ru for lang "ru".
            Set wordsSet = AppPrefs.getPrefs().getStringSet("words_".concat(str), emptySet);
            wordsSet = wordsSet != null ? wordsSet : emptySet;
            Iterator wordIt = wordsSet.iterator();
            while (wordIt.hasNext()) userWords.add((String) wordIt.next());
        }
        this.loaded = true;
    }

}
