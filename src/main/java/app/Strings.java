/*
 * Static helpers that build strings with StringBuilder in the order prefix, number, then middle or
 * suffix; for example wrapInt(3, "(", ")") gives "(3)" and concatTwoInts(3, 4, "a", "-") gives
 * "a3-4".
 */
package app;

import kotlin.jvm.internal.Intrinsics;

public abstract class Strings {
    public static String concatTwoInts(int i, int i2, String pre, String mid) {
        return new StringBuilder(pre).append(i).append(mid).append(i2).toString();
    }

    public static String concatInt(int i, String pre) {
        return new StringBuilder(pre).append(i).toString();
    }

    public static String wrapInt(int i, String pre, String post) {
        return new StringBuilder(pre).append(i).append(post).toString();
    }

    public static String substringConcat(String s, int start, int end, String message, String suffix) {
        // Throws IndexOutOfBoundsException when start or end falls outside s or start exceeds end;
        // ("abcdef", 1, 3, message, "!") yields "bc!".
        String substring = s.substring(start, end);
        Intrinsics.checkNotNullExpressionValue(substring, message);
        return substring.concat(suffix);
    }

    public static String concat(String a, String b) {
        return new StringBuilder(a).append(b).toString();
    }
}
