/*
 * Keeps one WordDictionary per language and loads it on first request, using the application
 * context.
 */
package app.launcher;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;

/** Кеш загруженных словарей по языку. */
public final class WordDictionaryCache {
    public static final WordDictionaryCache instance = new WordDictionaryCache();
    public static final HashMap dictionaries = new HashMap();

    /**
     * Synchronized on the single instance, so concurrent first requests for a language create and
     * load it only once. The calling thread blocks through the whole asset read and sort.
     */
    public final synchronized WordDictionary getDictionary(final ContextWrapper ctx, final String lang) {
        HashMap map = dictionaries;
        Object obj = map.get(lang);
        if (obj == null) {
            obj = new WordDictionary(lang);
            map.put(lang, obj);
        }
        WordDictionary d = (WordDictionary) obj;
        // The loaded flag is checked on every call, so a dictionary whose load never set it would
        // be loaded again here.
        if (!d.loaded) {
            Context appContext = ctx.getApplicationContext();
            d.load(appContext);
        }
        return (WordDictionary) obj;
    }
}
