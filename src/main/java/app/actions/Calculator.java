/*
 * Evaluates, formats and rebuilds calculator input held as a list of string tokens. evaluate trims
 * an unfinished tail and hands the rest to ExpressionParser, which must consume every token.
 * formatResult and formatWithPrecision turn a BigDecimal into display text. joinTokens rebuilds a
 * readable expression line and groups the digits of numeric tokens through groupThousands.
 * parseNumber reads a numeric token back into a BigDecimal.
 */
package app.actions;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class Calculator {
    public static final MathContext MATH_CONTEXT = new MathContext(34, RoundingMode.HALF_EVEN);
    public static final List OPERATORS;
    public static final BigDecimal HUNDRED;

    public static BigDecimal evaluate(List src) {
        Intrinsics.checkNotNullParameter(src, "src");
        ArrayList tokens = (ArrayList) kotlin.collections.CollectionsKt.toMutableList(src);
        // Tokens are removed from the end while the tested token is an operator or an opening
        // parenthesis, so a dangling operator or '(' does not reach the parser.
        while (!tokens.isEmpty() && (isOperator((String) kotlin.collections.CollectionsKt.last(tokens)) || Intrinsics.areEqual(kotlin.collections.CollectionsKt.last(tokens), "("))) {
            tokens.remove(tokens.size() - 1);
        }
        if (tokens.isEmpty()) {
            throw new CalcOverflowException("Пусто");
        }
        ExpressionParser parser = new ExpressionParser(tokens);
        BigDecimal result = parser.parseExpression();
        // A token the parser left unread means the expression did not fully parse, so it is
        // rejected instead of returning a partial value.
        if (parser.position < tokens.size()) {
            throw new CalcOverflowException("Ошибка в примере");
        }
        return result;
    }

    public static String formatWithPrecision(BigDecimal b, int precision) {
        Intrinsics.checkNotNullParameter(b, "b");
        String text;
        if (b.signum() == 0) {
            text = "0";
        } else {
            BigDecimal rounded = b.round(new MathContext(precision, RoundingMode.HALF_UP)).stripTrailingZeros();
            BigDecimal abs = rounded.abs();
            // Plain notation is used only for magnitudes from 1e-7 up to, but not including, 1e12.
            if (abs.compareTo(new BigDecimal("1e12")) >= 0 || abs.compareTo(new BigDecimal("1e-7")) < 0) {
                // exp is the power of ten of the leading digit. 1.5E+13 has unscaled value 15,
                // scale −12 and precision 2, so exp = 2 + 12 − 1 = 13 and the mantissa becomes
                // 1.5. 0.00000123 gives exp = 3 − 8 − 1 = −6. The mantissa keeps at most 8
                // significant digits.
                int exp = (rounded.precision() - rounded.scale()) - 1;
                text = rounded.movePointLeft(exp).round(new MathContext(Math.min(precision, 8), RoundingMode.HALF_UP)).stripTrailingZeros().toPlainString() + "E" + exp;
            } else {
                text = rounded.toPlainString();
            }
        }
        Intrinsics.checkNotNull(text);
        return kotlin.text.StringsKt.replace(text, '.', ',', false);
    }

    public static String groupThousands(String s) {
        String minus = "-";
        Intrinsics.checkNotNullParameter(s, "s");
        if (s.length() == 0) {
            return s;
        }
        boolean neg = kotlin.text.StringsKt.startsWith(s, "-", false);
        if (neg) {
            s = s.substring(1);
            Intrinsics.checkNotNullExpressionValue(s, "substring(...)");
        }
        int expIdx = kotlin.text.StringsKt.indexOf(s, 'E', 0, false);
        String mant = s;
        if (expIdx >= 0) {
            mant = s.substring(0, expIdx);
            Intrinsics.checkNotNullExpressionValue(mant, "substring(...)");
        }
        String exp = expIdx >= 0 ? s.substring(expIdx) : "";
        Intrinsics.checkNotNull(exp);
        int dot = kotlin.text.StringsKt.indexOf(mant, ',', 0, false);
        String intPart = dot >= 0 ? mant.substring(0, dot) : mant;
        Intrinsics.checkNotNull(intPart);
        String frac = dot >= 0 ? mant.substring(dot) : "";
        Intrinsics.checkNotNull(frac);
        StringBuilder out = new StringBuilder();
        // Example: for 1234567, a space goes where (7 − i) % 3 is 0, which is at i = 1 and i = 4,
        // giving 1 234 567. The sign, the part from ',' and the part from 'E' are reattached
        // unchanged.
        int length = intPart.length();
        for (int i = 0; i < length; i++) {
            char ch = intPart.charAt(i);
            // a space before every group of three digits counted from the right
            if (i > 0) {
                if ((intPart.length() - i) % 3 == 0) {
                    out.append(' ');
                }
            }
            out.append(ch);
        }
        return (neg ? minus : "") + ((Object) out) + frac + exp;
    }

    public static boolean looksNumeric(String s) {
        // A lone '-' is not numeric, while a token starting with ',' is.
        return s.length() > 0 && (Character.isDigit(s.charAt(0)) || s.charAt(0) == ',' || (s.charAt(0) == '-' && s.length() > 1));
    }

    public static boolean isOperator(String t) {
        Intrinsics.checkNotNullParameter(t, "t");
        return OPERATORS.contains(t);
    }

    static {
        List ml = kotlin.collections.CollectionsKt.listOf(new String[]{"+", "−", "×", "÷", "^"});
        OPERATORS = ml;
        HUNDRED = new BigDecimal(100);
    }

    public static BigDecimal parseNumber(String s) {
        Intrinsics.checkNotNullParameter(s, "s");
        String t = kotlin.text.StringsKt.replace(s, ',', '.', false);
        String work = kotlin.text.StringsKt.trimEnd(t, '.');
        // An empty or lone '-' token is read as 0, because the BigDecimal constructor throws
        // NumberFormatException on either.
        if (work.length() == 0 || work.equals("-")) {
            work = "0";
        }
        return new BigDecimal(work);
    }

    public static String formatResult(BigDecimal b) {
        Intrinsics.checkNotNullParameter(b, "b");
        String text;
        if (b.signum() == 0) {
            text = "0";
        } else {
            BigDecimal rounded = b.round(new MathContext(15, RoundingMode.HALF_UP)).stripTrailingZeros();
            // Values are rounded to 15 significant digits. From 1e-9 up to below 1e15 they print
            // plainly; otherwise they print in scientific form, so 1234567890123456789 becomes
            // 1.23456789012346E+18.
            text = (rounded.abs().compareTo(new BigDecimal("1e15")) < 0 && rounded.abs().compareTo(new BigDecimal("1e-9")) >= 0) ? rounded.toPlainString() : rounded.toString();
        }
        Intrinsics.checkNotNull(text);
        return kotlin.text.StringsKt.replace(text, '.', ',', false);
    }

    public static String joinTokens(ArrayList t) {
        String op;
        Intrinsics.checkNotNullParameter(t, "t");
        StringBuilder builder = new StringBuilder();
        for (String token : (ArrayList<String>) t) {
            // '%' and ')' attach to the preceding text with no space. Operators are spaced on both
            // sides, and '−' is written as ASCII '-'.
            if (Intrinsics.areEqual(token, "%") || Intrinsics.areEqual(token, ")")) {
                builder.append(token);
            } else if (isOperator(token)) {
                op = token.equals("−") ? "-" : token;
                builder.append(" " + op + " ");
            } else if (token.equals("(")) {
                if (builder.length() > 0) {
                    if (!kotlin.text.StringsKt.endsWith(builder, " ", false) && !kotlin.text.StringsKt.endsWith(builder, "(", false)) {
                        builder.append(' ');
                    }
                }
                builder.append('(');
            } else if (looksNumeric(token)) {
                builder.append(groupThousands(token));
            } else {
                builder.append(token);
            }
        }
        String text = builder.toString();
        Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
        return kotlin.text.StringsKt.trim(text).toString();
    }
}
