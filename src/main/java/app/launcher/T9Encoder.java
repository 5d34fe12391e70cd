/*
 * Builds a static character-to-digit table from two keypad layouts and uses it to turn a string
 * into digits, one character at a time.
 */
package app.launcher;

import java.util.HashMap;
import kotlin.jvm.internal.Intrinsics;

/** Maps letters to the digits of a phone keypad, using two key layouts. */
public abstract class T9Encoder {
	public static final String[] firstKeys = new String[]{"", "", "", "", "", "", "", "", "", ""};
	public static final String[] secondKeys = new String[]{"", "", "", "", "", "", "", "", "", ""};
	public static final HashMap<Character, Character> charToDigit = new HashMap<>();
	static {
		// Layouts are applied in order, so a character listed in both layouts keeps the digit from
		// the second.
		String[][] layouts = new String[][]{firstKeys, secondKeys};
		for (int digit = 0; digit < 2; digit++) {
			String[] keys = layouts[digit];
			// Only keys 2 through 9 are read, and digit characters are skipped, so the table never
			// holds digits.
			for (int i = 2; i < 10; i++) {
				String key = keys[i];
				for (int index = 0, length = key.length(); index < length; index++) {
					char symbol = key.charAt(index);
					if (!Character.isDigit(symbol)) charToDigit.put(symbol, ((char) (i + '0')));
				}
			}
		}
	}

	public static char map(char c) {
		// The lookup uses the lowercase form, so both cases of a letter map to the same digit;
		// digits pass through unchanged (for example '5' gives '5'), and any other character gives
		// '1'.
		Character mapped = charToDigit.get(Character.toLowerCase(c));
		if (mapped != null) return mapped.charValue();
		if (Character.isDigit(c)) return c;
		return '1';
	}

	public static String encode(String string) {

		Intrinsics.checkNotNullParameter(string, "");
		StringBuilder builder = new StringBuilder(string.length());
		for (int i = 0, length = string.length(); i < length; i++) builder.append(map(string.charAt(i)));
		String string2 = builder.toString();
		Intrinsics.checkNotNullExpressionValue(string2, "");
		return string2;
	}

}
