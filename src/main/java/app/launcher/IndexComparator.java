/*
 * Orders word indices for the dictionary index: character by character on T9Encoder.map
 * values, then shorter word first, then lower original index.
 */
package app.launcher;

import java.util.Comparator;

/** Компаратор слов для построения индекса: по T9-коду посимвольно, при равенстве — короче раньше, затем по исходному порядку. */
public final class IndexComparator implements Comparator {
    public final WordDictionary owner;
    public final String[] words;

    public IndexComparator(WordDictionary owner, String[] words) { this.owner = owner; this.words = words; }

    @Override
    public final int compare(Object first, Object second) {
        Integer first2 = (Integer) first;
        Integer second2 = (Integer) second;
        String a = this.words[first2.intValue()];
        String b = this.words[second2.intValue()];
        this.owner.getClass();
        int n = Math.min(a.length(), b.length());
        int c = 0;
        for (int i = 0; i < n; i++) {
            String[] strArr = T9Encoder.firstKeys;
            int diff = T9Encoder.map(a.charAt(i)) - T9Encoder.map(b.charAt(i));
            if (diff != 0) { c = diff; break; }
        }
        if (c == 0) c = a.length() - b.length();
        // The index tie-break makes the order total, so equal-coded words keep file order. For
        // example, words 3 and 7 with the same code and length compare as -4.
        return c == 0 ? first2.intValue() - second2.intValue() : c;
    }
}
