/*
 * Implements keypad text entry over a StringBuilder with a cursor, in three styles: literal
 * digits, multi-tap letters, and T9 prediction, where digit keys build a key sequence matched
 * against a word dictionary. handleKey is the entry point. It routes each key to insertText, to a
 * multi-tap replacement of the previous character, or to updateCandidates, which rewrites the
 * in-progress word in place. While a T9 word is composed, composing holds its digits and the range
 * wordStart to wordStart+composingLength of text holds the shown candidate. commitComposing
 * freezes that word and runs before any edit outside it. Case and language settings apply through
 * applyCase and persist through AppPrefs.
 */
package app.launcher;

import android.content.ContextWrapper;
import android.content.SharedPreferences;

import format.PhoneUtilsKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public final class T9Input {
    /**
     * This is always a List of candidate words for the current digits, and empty when nothing is
     * composed; it is typed as Object and cast where used.
     */
    public Object candidates;
    /**
     * Selects the shown candidate; the star key cycles it, and updateCandidates clamps it to the
     * list size.
     */
    public int candidateIndex;
    /**
     * 0 capitalizes at sentence starts, 1 forces lower case, 2 forces upper case and 3 types
     * literal digits; the pound key cycles 0 to 3 and wraps.
     */
    public int caseMode;
    /**
     * Length of the candidate text that occupies text from wordStart; it is zero when nothing is
     * being composed.
     */
    public int composingLength;
    public final ContextWrapper context;
    /**
     * The insertion point as a char index into text; cursor keys step over a surrogate pair as one
     * unit.
     */
    public int cursor;
    /**
     * Position within the current multi-tap letter string, or within "*+pw" for the star key in
     * number mode.
     */
    public int cycleIndex;
    public boolean t9Enabled;
    public final StringBuilder text;
    /**
     * Holds the digit of the last multi-tap key, 100 for the number-mode star key, or -1 when the
     * next press must start a fresh character instead of cycling.
     */
    public int lastKey = -1;
    /**
     * Time of the last multi-tap press in milliseconds; a repeat within 1000 ms cycles the letter
     * instead of inserting a new one.
     */
    public long lastKeyTime = 0;
    public int wordStart = 0;
    /**
     * Set when the dictionary had no match, so updateCandidates built the word letter by letter
     * instead.
     */
    public boolean noMatch = false;
    public final boolean numberOnly;
    /**
     * Digits typed for the current T9 word, at most 30; it is non-empty exactly while a word is
     * being composed.
     */
    public final StringBuilder composing;
    /**
     * Upper bound on text length enforced by insertText, which drops the whole insertion rather
     * than truncating it.
     */
    public final int maxLength;
    public String language;

    /**
     * Scans left from position and skips spaces; the first other character decides. For "Hi. " at
     * position 4 the period gives true, and an empty or all-space prefix also counts as a sentence
     * start.
     */
    public final boolean isSentenceStart(int position) {
        for (int index = position - 1; index >= 0; index--) {
            StringBuilder sb = this.text;
            if (sb.charAt(index) != ' ') {
                return StringsKt.contains(".!?\n", sb.charAt(index), false);
            }
        }
        return true;
    }

    public final void deleteBackward() {
        int count;
        // Resetting lastKey makes a following multi-tap press start a new letter instead of
        // overwriting this one.
        this.lastKey = -1;
        boolean isComposing = isComposing();
        StringBuilder sb = this.text;
        // While composing, backspace removes a typed digit rather than a character. Removing the
        // last digit also deletes the candidate text and leaves the cursor at wordStart; otherwise
        // the shorter sequence is matched again with the candidate index reset.
        if (isComposing) {
            StringBuilder digits = this.composing;
            digits.setLength(digits.length() - 1);
            if (digits.length() == 0) {
                sb.delete(this.wordStart, this.composingLength + this.wordStart);
                this.cursor = this.wordStart;
                this.composingLength = 0;
                this.candidates = EmptyList.INSTANCE;
                this.noMatch = false;
            } else {
                updateCandidates(false);
            }
        } else {
            int position = this.cursor;
            if (position > 0) {
                // Two chars are deleted when the cursor sits just after a high/low surrogate pair,
                // so a supplementary character such as an emoji is never split.
                if (position <= 1 || !Character.isLowSurrogate(sb.charAt(position - 1)) || !Character.isHighSurrogate(sb.charAt(this.cursor - 2))) {
                    count = 1;
                } else {
                    count = 2;
                }
                int end = this.cursor;
                sb.delete(end - count, end);
                this.cursor -= count;
            }
        }
    }

    /**
     * The cursor starts at the end of initialText. Number-only inputs never enable T9 and start in
     * digit mode 3, whatever the stored preference says.
     */
    public T9Input(String initialText, boolean numberOnly, ContextWrapper context, int maxLength) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        this.numberOnly = numberOnly;
        this.context = context;
        this.maxLength = maxLength;
        this.text = new StringBuilder(initialText);
        this.cursor = this.text.length();
        this.t9Enabled = AppPrefs.getBoolean2("t9", true) && !numberOnly;
        this.language = AppPrefs.getStringOr("lang", "ru");
        this.caseMode = numberOnly ? 3 : 0;
        this.composing = new StringBuilder();
        this.candidates = EmptyList.INSTANCE;
    }

    /**
     * The candidate text already written into text stays; only the digit state is dropped and the
     * cursor moves after the word. lastKey is reset even when nothing was being composed.
     */
    public final void commitComposing() {
        if (isComposing()) {
            this.composing.setLength(0);
            this.candidates = EmptyList.INSTANCE;
            this.noMatch = false;
            this.cursor = this.wordStart + this.composingLength;
            this.composingLength = 0;
        }
        this.lastKey = -1;
    }

    public final boolean isComposing() {
        return this.composing.length() > 0;
    }

    public final String getText() {
        String result = this.text.toString();
        Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
        return result;
    }

    /**
     * Inserts at the cursor and advances past the insertion. If the result would exceed maxLength
     * nothing is inserted, so a five-char string with two chars of room left is dropped entirely.
     */
    public final void insertText(String str) {
        StringBuilder sb = this.text;
        if (sb.length() + str.length() > this.maxLength) {
            return;
        }
        sb.insert(this.cursor, str);
        this.cursor = str.length() + this.cursor;
    }

    public final void typeText(String str) {
        Intrinsics.checkNotNullParameter(str, "s");
        commitComposing();
        insertText(str);
    }

    /**
     * Builds the mode label. It is "123" for number-only or digit mode; otherwise it is a
     * three-letter sample in the current language whose capitalization mirrors caseMode, prefixed
     * with "T9 " when prediction is on.
     */
    public final String getKeyHint() {
        String label;
        if (!this.numberOnly && this.caseMode != 3) {
            int mode = this.caseMode;
            boolean russian = Intrinsics.areEqual(this.language, "ru");
            if (mode != 1) {
                if (mode != 2) {
                    // In sentence-case mode the label depends on the real position, using
                    // wordStart while composing because the cursor then sits after the candidate.
                    if (isSentenceStart(isComposing() ? this.wordStart : this.cursor)) {
                        if (russian) {
                            label = "Абв";
                        } else {
                            label = "Abc";
                        }
                    } else {
                        if (russian) {
                            label = "абв";
                        } else {
                            label = "abc";
                        }
                    }
                } else {
                    if (russian) {
                        label = "АБВ";
                    } else {
                        label = "ABC";
                    }
                }
            } else {
                if (russian) {
                    label = "абв";
                } else {
                    label = "abc";
                }
            }
            if (this.t9Enabled) {
                return "T9 ".concat(label);
            }
            return label;
        }
        return "123";
    }

    /**
     * starts holds ascending start offsets of segments in text. The cursor moves to the same
     * offset within the neighbouring segment, clamped to that segment, or to an end of the text
     * when no neighbour exists in that direction.
     */
    public final void moveCursorToSegment(int[] starts, int direction) {
        Intrinsics.checkNotNullParameter(starts, "starts");
        commitComposing();
        if (starts.length == 0) {
            return;
        }
        int length = starts.length;
        int newCursor = 0;
        int segment = starts.length - 1;
        int index = 0;
        // Finds the first segment whose next start lies beyond the cursor; the last segment is the
        // default.
        while (true) {
            if (index < length) {
                int next = index + 1;
                if (next < starts.length && this.cursor < starts[next]) {
                    segment = index;
                    break;
                }
                index = next;
            } else {
                break;
            }
        }
        int offset = this.cursor - starts[segment];
        int target = PhoneUtilsKt.coerceIn(segment + direction, 0, starts.length - 1);
        StringBuilder sb = this.text;
        if (target == segment) {
            // At the first or last segment the move cannot change segment, so the cursor jumps to
            // the text start for a negative direction and to the text end otherwise.
            if (direction >= 0) {
                newCursor = sb.length();
            }
            this.cursor = newCursor;
            return;
        }
        // Example: starts {0, 10, 25}, text length 30, cursor 12, direction 1 gives segment 1,
        // offset 2 and target 2, so cursor = min(27, max(25, 30)) = 27; direction -1 gives min(2,
        // max(0, 9)) = 2.
        this.cursor = Math.min(starts[target] + offset, Math.max(starts[target], target + 1 < starts.length ? starts[target + 1] - 1 : sb.length()));
    }

    /**
     * Returns false only for keys it does not handle, so the caller can process them. Branch order
     * matters: long-press and literal-digit cases are checked before T9, and number-only star and
     * pound are checked before their letter-mode meanings.
     */
    public final boolean handleKey(KeyCode keyCode, boolean longPress, Function0 enter) {
        int position;
        StringBuilder sb;
        long currentTimeMillis = System.currentTimeMillis();
        KeyCode pound = KeyCode.POUND;
        KeyCode star = KeyCode.STAR;
        // A long press on any digit types that digit literally in every mode.
        if (keyCode.isDigit() && longPress) {
            commitComposing();
            insertText(String.valueOf(keyCode.digit()));
        } else {
            boolean isDigit = keyCode.isDigit();
            boolean numberOnly = this.numberOnly;
            if (isDigit && (numberOnly || this.caseMode == 3)) {
                commitComposing();
                insertText(String.valueOf(keyCode.digit()));
            } else if (keyCode == KeyCode.D0) {
                commitComposing();
                insertText(" ");
            } else if (keyCode != KeyCode.D1 && (!keyCode.isDigit() || this.t9Enabled)) {
                if (keyCode.isDigit()) {
                    if (this.text.length() >= this.maxLength) {
                        return true;
                    }
                    if (!isComposing()) {
                        commitComposing();
                        // A new word begins at the cursor; the commitComposing call just above
                        // only clears lastKey here.
                        this.wordStart = this.cursor;
                        this.composingLength = 0;
                    }
                    StringBuilder digits = this.composing;
                    if (digits.length() < 30) {
                        digits.append(keyCode.toChar());
                    }
                    updateCandidates(false);
                } else if (keyCode == star && numberOnly) {
                    // Quick star presses within 1000 ms cycle the last character through "*+pw":
                    // three presses leave 'p', and a fifth returns to '*'.
                    if (this.lastKey == 100 && currentTimeMillis - this.lastKeyTime < 1000 && (position = this.cursor) > 0) {
                        int next = (this.cycleIndex + 1) % 4;
                        this.cycleIndex = next;
                        sb = this.text;
                        sb.setCharAt(position - 1, "*+pw".charAt(next));
                    } else {
                        int before = this.text.length();
                        insertText("*");
                        this.lastKey = this.text.length() > before ? 100 : -1;
                        this.cycleIndex = 0;
                    }
                    this.lastKeyTime = currentTimeMillis;
                } else if (keyCode == pound && numberOnly) {
                    commitComposing();
                    insertText("#");
                } else if (keyCode == star && longPress) {
                    commitComposing();
                    // A long press on star toggles between "ru" and "en", stores the choice and
                    // starts a background thread named "t9-preload".
                    this.language = Intrinsics.areEqual(this.language, "ru") ? "en" : "ru";
                    SharedPreferences prefs = AppPrefs.prefs;
                    AppPrefs.putString2("lang", this.language);
                    WordDictionaryCache cache = WordDictionaryCache.instance;
                    ContextWrapper ctx = this.context;
                    Intrinsics.checkNotNullParameter(ctx, "ctx");
                    PhoneUtilsKt.startNamedThread(true, "t9-preload", new DeferredAction(1, ctx), 21);
                } else if (keyCode == star && isComposing() && ((List) this.candidates).size() > 1) {
                    // Candidates cycle with wraparound, so with three candidates the index goes 0,
                    // 1, 2, 0. Passing true keeps that index instead of resetting it.
                    this.candidateIndex = (this.candidateIndex + 1) % ((List) this.candidates).size();
                    updateCandidates(true);
                } else if (keyCode == star && isComposing()) {
                    // A single candidate leaves nothing to cycle through.
                } else if (keyCode == star) {
                    commitComposing();
                    // With nothing to cycle, star commits the word and runs the enter task.
                    enter.invoke();
                } else if (keyCode == pound && longPress) {
                    commitComposing();
                    boolean enabled = !this.t9Enabled;
                    this.t9Enabled = enabled;
                    AppPrefs.putBoolean2("t9", enabled);
                    // Leaving digit mode makes the toggle visible, since mode 3 types literal
                    // digits whether T9 is on or off.
                    if (this.caseMode == 3) {
                        this.caseMode = 0;
                    }
                } else if (keyCode == pound) {
                    commitComposing();
                    // Steps caseMode through 0, 1, 2 and 3, then back to 0.
                    this.caseMode = (this.caseMode + 1) % 4;
                } else if (keyCode == KeyCode.LEFT) {
                    commitComposing();
                    int current = this.cursor;
                    if (current > 0) {
                        StringBuilder text = this.text;
                        // Steps left over a whole surrogate pair when one precedes the cursor.
                        this.cursor = current - ((current <= 1 || !Character.isLowSurrogate(text.charAt(current - 1)) || !Character.isHighSurrogate(text.charAt(this.cursor - 2))) ? 1 : 2);
                    }
                } else if (keyCode != KeyCode.RIGHT) {
                    return false;
                } else {
                    commitComposing();
                    if (this.cursor < this.text.length()) {
                        StringBuilder text = this.text;
                        int current = this.cursor;
                        // Steps right over a whole surrogate pair when one follows the cursor.
                        this.cursor = current + ((current + 1 >= text.length() || !Character.isHighSurrogate(text.charAt(this.cursor)) || !Character.isLowSurrogate(text.charAt(this.cursor + 1))) ? 1 : 2);
                    }
                }
            } else {
                int digit = keyCode.digit();
                String[] keys = T9Encoder.firstKeys;
                String lang = this.language;
                Intrinsics.checkNotNullParameter(lang, "lang");
                // The key's letter string comes from secondKeys for "en" and from firstKeys for
                // any other language, indexed by the digit.
                String letters = (String) (lang.equals("en") ? T9Encoder.secondKeys : T9Encoder.firstKeys)[digit];
                // The same key pressed within 1000 ms replaces the previous character with the
                // next letter, wrapping by the string length. Any other key, or a slower press,
                // commits and inserts the first letter.
                if (this.lastKey == digit && currentTimeMillis - this.lastKeyTime < 1000 && this.cursor > 0) {
                    int index = (this.cycleIndex + 1) % letters.length();
                    this.cycleIndex = index;
                    sb = this.text;
                    int target = this.cursor - 1;
                    // Case is applied at the replaced character's own position, so sentence
                    // capitalization stays the same while cycling.
                    sb.setCharAt(target, applyCase(target, String.valueOf(letters.charAt(index))).charAt(0));
                } else {
                    commitComposing();
                    int before = this.text.length();
                    this.cycleIndex = 0;
                    insertText(applyCase(this.cursor, String.valueOf(letters.charAt(0))));
                    this.lastKey = this.text.length() > before ? digit : -1;
                }
                this.lastKeyTime = currentTimeMillis;
            }
        }
        return true;
    }

    /**
     * Rebuilds the candidate list for composing and writes the chosen candidate into text over the
     * previous one. keepIndex keeps candidateIndex while cycling; otherwise the first candidate is
     * chosen.
     */
    public final void updateCandidates(boolean keepIndex) {
        List list;
        WordDictionary dictionary = WordDictionaryCache.instance.getDictionary(this.context, this.language);
        String digits = this.composing.toString();
        Intrinsics.checkNotNullExpressionValue(digits, "toString(...)");
        // Without a loaded dictionary or any digits the list stays empty, and the letter-by-letter
        // fallback below applies.
        if (dictionary.loaded && digits.length() != 0) {
            LinkedHashSet exact = new LinkedHashSet();
            LinkedHashMap prefixes = new LinkedHashMap();
            // User words are read while holding the set's monitor. Exact-length matches become
            // full candidates; longer ones add their prefix with rank -1, which a dictionary word
            // never replaces because its index is at least 0.
            synchronized (dictionary.userWords) {
                Iterator it = dictionary.userWords.iterator();
                Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
                while (it.hasNext()) {
                    Object next = it.next();
                    Intrinsics.checkNotNullExpressionValue(next, "next(...)");
                    String word = (String) next;
                    if (WordDictionary.hasPrefix(word, digits)) {
                        if (word.length() == digits.length()) {
                            exact.add(word);
                        } else {
                            String prefix = word.substring(0, digits.length());
                            Intrinsics.checkNotNullExpressionValue(prefix, "substring(...)");
                            prefixes.put(prefix, -1);
                        }
                    }
                }
            }
            int[] order = dictionary.sortedIndex;
            int high = order.length;
            int low = 0;
            // Binary search for the first word whose key sequence is not below the typed digits.
            while (low < high) {
                int mid = (low + high) >>> 1;
                String candidate = dictionary.words[dictionary.sortedIndex[mid]];
                int min = Math.min(candidate.length(), digits.length());
                int pos = 0;
                int diff = 0;
                while (true) {
                    if (pos >= min) {
                        // When all compared positions match, the shorter word sorts first, so a
                        // word as long as the digits gives diff 0 and the search settles on it.
                        diff = candidate.length() - digits.length();
                        break;
                    }
                    String[] keys = T9Encoder.firstKeys;
                    // Compares the key value mapped from each word character with the typed digit
                    // character.
                    diff = T9Encoder.map(candidate.charAt(pos)) - digits.charAt(pos);
                    if (diff == 0) {
                        pos++;
                    } else {
                        break;
                    }
                }
                if (diff < 0) {
                    low = mid + 1;
                } else {
                    high = mid;
                }
            }
            String[] words = dictionary.words;
            int position = low;
            int scanned = 0;
            // Matches follow the lower bound in one run only because sortedIndex is ordered by
            // this same comparison. The scan stops at the first non-match or after 60000 words.
            while (position < order.length && scanned < 60000) {
                int next = position + 1;
                int wordIndex = order[position];
                String word = words[wordIndex];
                if (!WordDictionary.hasPrefix(word, digits)) {
                    break;
                }
                if (word.length() == digits.length()) {
                    exact.add(word);
                } else {
                    String prefix = word.substring(0, digits.length());
                    Intrinsics.checkNotNullExpressionValue(prefix, "substring(...)");
                    Integer best = (Integer) prefixes.get(prefix);
                    // For each prefix the smallest word index is kept, so the earliest of several
                    // words sharing a stem represents it.
                    if (best == null || wordIndex < best.intValue()) {
                        prefixes.put(prefix, Integer.valueOf(wordIndex));
                    }
                }
                position = next;
                scanned++;
            }
            // The list gets at most 40 exact words, user words first in insertion order. Stems
            // sorted by SwitchComparator(2) are then added until there are 48 entries, skipping
            // any stem equal to an exact word.
            List taken = CollectionsKt.take(exact, 40);
            List result = new ArrayList(taken);
            Set entrySet = prefixes.entrySet();
            Intrinsics.checkNotNullExpressionValue(entrySet, "<get-entries>(...)");
            List<Map.Entry> sortedEntries = (List<Map.Entry>) CollectionsKt.sortedWith(entrySet, new SwitchComparator(2));
            for (Map.Entry entry : sortedEntries) {
                if (result.size() < 48 && !result.contains(entry.getKey())) {
                    result.add(entry.getKey());
                }
            }
            list = result;
        } else {
            list = EmptyList.INSTANCE;
        }
        StringBuilder sb = this.text;
        int start = this.wordStart;
        String current = sb.substring(start, this.composingLength + start);
        String chosen;
        // With no candidates, the word grows one letter per digit: the first non-digit letter of
        // the last key is appended to the current text. If a backspace left the text longer than
        // the digits, the text is cut to the digit count instead.
        if (list.isEmpty()) {
            this.noMatch = true;
            // Subtracting 48, the code of '0', turns the last digit character into its key index.
            int key = StringsKt.last(this.composing) - 48;
            String[] keys = T9Encoder.firstKeys;
            String lang = this.language;
            Intrinsics.checkNotNullParameter(lang, "lang");
            String letters = (String) (lang.equals("en") ? T9Encoder.secondKeys : T9Encoder.firstKeys)[key];
            int index = 0;
            while (true) {
                if (index >= letters.length()) {
                    // This is reached, and throws, when the key's letter string contains only
                    // digits.
                    throw new NoSuchElementException("Char sequence contains no character matching the predicate.");
                }
                char letter = letters.charAt(index);
                if (!Character.isDigit(letter)) {
                    if (current.length() >= this.composing.length()) {
                        chosen = current.substring(0, this.composing.length());
                        Intrinsics.checkNotNullExpressionValue(chosen, "substring(...)");
                    } else {
                        chosen = current + letter;
                    }
                    break;
                }
                index++;
            }
        } else {
            this.noMatch = false;
            if (!keepIndex) {
                this.candidateIndex = 0;
            }
            // The index is clamped because a kept index may exceed the length of a shorter new
            // list.
            chosen = (String) list.get(PhoneUtilsKt.coerceIn(this.candidateIndex, 0, list.size() - 1));
        }
        this.candidates = list;
        String applyCase = applyCase(this.wordStart, chosen);
        // Only the old candidate range is replaced, so text outside the word stays untouched;
        // composingLength and the cursor then follow the new word's length.
        this.text.replace(this.wordStart, this.composingLength + this.wordStart, applyCase);
        this.composingLength = applyCase.length();
        this.cursor = this.wordStart + applyCase.length();
    }

    /**
     * Mode 0 lowercases the value and capitalizes its first letter at a sentence start; modes 1
     * and 2 force lower or upper case; any other mode returns the value unchanged. Locale.ROOT
     * keeps the case mapping independent of the device locale.
     */
    public final String applyCase(int position, String value) {
        int mode = this.caseMode;
        if (mode == 0) {
            if (isSentenceStart(position)) {
                String lowerCase = value.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                if (lowerCase.length() > 0) {
                    char upperCase = Character.toUpperCase(lowerCase.charAt(0));
                    String rest = lowerCase.substring(1);
                    Intrinsics.checkNotNullExpressionValue(rest, "substring(...)");
                    return upperCase + rest;
                }
                return lowerCase;
            }
            String lower = value.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lower, "toLowerCase(...)");
            return lower;
        }
        if (mode != 1) {
            if (mode != 2) {
                return value;
            }
            String upper = value.toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(upper, "toUpperCase(...)");
            return upper;
        }
        String lower = value.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lower, "toLowerCase(...)");
        return lower;
    }
}
