/*
 * String callback for the text entry panel. Mode 0 handles a word chosen in a word dialog, and any
 * other mode types the string into the panel's input state. A chosen word replaces the word being
 * composed, or is inserted at the cursor when nothing is being composed. A replacement is also
 * saved to the per-language user word set in preferences and moved to the front of the in-memory
 * user word list before the composition is committed.
 */
package app.actions;

import android.content.SharedPreferences;

import app.launcher.AppPrefs;
import app.launcher.T9Input;
import app.launcher.WordDictionary;
import app.launcher.WordDictionaryCache;
import kotlin.Unit;
import kotlin.collections.EmptySet;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class WordSubmitHandler implements Function1 {
    public final int mode;
    public final TextEntryPanel owner;

    public WordSubmitHandler(TextEntryPanel panel, int mode) {
        this.mode = mode;
        this.owner = panel;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.mode) {
            case 0: {
                TextEntryPanel panel = this.owner;
                String word = (String) arg;
                Intrinsics.checkNotNullParameter(word, "w");
                panel.host.popScreen();
                // Blank input only closes the dialog and refreshes the panel.
                if (!StringsKt.isBlank(word)) {
                    T9Input state = panel.textState;
                    String value = StringsKt.trim(word).toString();
                    state.getClass();
                    Intrinsics.checkNotNullParameter(value, "word");
                    if (!state.isComposing()) {
                        state.insertText(value);
                    } else {
                        // Replaces exactly the composing span from wordStart and moves the cursor
                        // to the end of the new word; with wordStart 4, a composing length of 3
                        // and a five-letter word, characters 4 to 7 are replaced and the cursor
                        // ends at 9.
                        state.text.replace(state.wordStart, state.wordStart + state.composingLength, value);
                        state.composingLength = value.length();
                        state.cursor = state.wordStart + state.composingLength;
                        WordDictionary dictionary = WordDictionaryCache.instance.getDictionary(state.context, state.language);
                        Locale locale = Locale.ROOT;
                        String lowerCase = value.toLowerCase(locale);
                        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                        SharedPreferences prefs = AppPrefs.prefs;
                        String lang = dictionary.lang;
                        Intrinsics.checkNotNullParameter(lang, "lang");
                        // User words are kept per language under words_ plus the language code,
                        // and the stored set is put into a new HashSet before adding, with a
                        // missing set starting empty.
                        Set stored = AppPrefs.getPrefs().getStringSet("words_" + lang, EmptySet.INSTANCE);
                        HashSet userSet = new HashSet(stored != null ? stored : EmptySet.INSTANCE);
                        String toLowerCase2 = lowerCase.toLowerCase(locale);
                        Intrinsics.checkNotNullExpressionValue(toLowerCase2, "toLowerCase(...)");
                        userSet.add(toLowerCase2);
                        AppPrefs.getPrefs().edit().putStringSet("words_" + lang, userSet).apply();
                        // Removing first and then inserting at 0 keeps a single copy at the front
                        // of the list, done while the list itself is locked.
                        synchronized (dictionary.userWords) {
                            dictionary.userWords.remove(lowerCase);
                            dictionary.userWords.add(0, lowerCase);
                        }
                        state.commitComposing();
                    }
                }
                panel.refresh();
                return Unit.INSTANCE;
            }
        }
        // All modes other than 0 type the string into the panel's input state directly.
        String it = (String) arg;
        Intrinsics.checkNotNullParameter(it, "it");
        this.owner.textState.typeText(it);
        return Unit.INSTANCE;
    }
}
