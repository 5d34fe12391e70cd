/*
 * Evaluates a calculator expression, already split into string tokens, by recursive descent.
 * parseExpression handles + and −, parseTerm handles × and ÷, and parseFactor handles signs,
 * brackets, numbers, a trailing % and ^. The shared position index is the only state: each method
 * reads the next token through peekToken and moves position past every token it consumes.
 * parseTerm and parseFactor return a pair whose first holds the BigDecimal and whose second
 * says whether the value was written as a percentage, and each caller decides how to resolve that
 * flag. All arithmetic uses Calculator.MATH_CONTEXT, and errors are thrown as
 * CalcOverflowException carrying a message for the user.
 */
package app.actions;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;

public final class ExpressionParser {
    public final ArrayList tokens;
    /**
     * Index of the next unread token; it only ever increases and is never reset, so an instance
     * works through its token list once.
     */
    public int position;

    public ExpressionParser(ArrayList tokens) {
        this.tokens = tokens;
    }

    public final BigDecimal parseExpression() {
        // A percentage standing as the first term is simply divided by HUNDRED, since it has no
        // left operand to be taken of.
        final Pair parseTerm = parseTerm();
        BigDecimal bigDecimal = (BigDecimal) parseTerm.getFirst();
        if (((Boolean) parseTerm.getSecond())) {
            bigDecimal = bigDecimal.divide(Calculator.HUNDRED, Calculator.MATH_CONTEXT);
        }
        BigDecimal bigDecimal2 = bigDecimal;
        // Left-associative: 10 − 3 − 2 folds as (10 − 3) − 2 = 5. The loop ends at the first token
        // that is not + or −, such as a closing bracket, and leaves position on it for the caller.
        while (Intrinsics.areEqual(peekToken(), "+") || Intrinsics.areEqual(peekToken(), "−")) {
            String operator;
            String o = (String) this.tokens.get(this.position);
            this.position++;
            operator = o;
            final Pair f = parseTerm();
            bigDecimal = (BigDecimal) f.getFirst();
            if ((Boolean) f.getSecond()) {
                // A percentage in a sum is taken of the left operand
                MathContext mathContext = Calculator.MATH_CONTEXT;
                // 200 + 10% becomes 200 + 200 × 10 / HUNDRED. The left operand is the running
                // total, so in 100 + 50 + 10% the percentage is taken of 150.
                bigDecimal = bigDecimal2.multiply(bigDecimal, mathContext).divide(Calculator.HUNDRED, mathContext);
            }
            if (Intrinsics.areEqual(operator, "+")) {
                bigDecimal2 = bigDecimal2.add(bigDecimal, Calculator.MATH_CONTEXT);
            } else {
                bigDecimal2 = bigDecimal2.subtract(bigDecimal, Calculator.MATH_CONTEXT);
            }
        }
        Intrinsics.checkNotNull(bigDecimal2);
        return bigDecimal2;
    }

    public final String peekToken() {
        // parseFactor throws when this returns null.
        return (String) kotlin.collections.CollectionsKt.getOrNull(this.tokens, this.position);
    }

    public final Pair parseTerm() {
        // The percent flag is passed up unchanged only when no × or ÷ follows, so parseExpression
        // can still apply its sum rule to a lone percentage.
        final Pair parseFactor = parseFactor();
        BigDecimal bigDecimal = (BigDecimal) parseFactor.getFirst();
        boolean booleanValue = (Boolean) parseFactor.getSecond();
        while (true) {
            if (Intrinsics.areEqual(peekToken(), "×") || Intrinsics.areEqual(peekToken(), "÷")) {
            } else return new Pair(bigDecimal, booleanValue);
            // A percentage that takes part in a product becomes an ordinary fraction: 10% × 200 is
            // 10 / HUNDRED × 200. The flag is cleared so the value is not divided a second time.
            if (booleanValue) {
                bigDecimal = bigDecimal.divide(Calculator.HUNDRED, Calculator.MATH_CONTEXT);
                booleanValue = false;
            }
            String str = (String) this.tokens.get(this.position);
            this.position++;
            final Pair f = parseFactor();
            BigDecimal bigDecimal2 = (BigDecimal) f.getFirst();
            BigDecimal bigDecimal5;
            // A percentage on the right is divided the same way: 200 × 10% is 200 × 10 / HUNDRED.
            if (((Boolean) f.getSecond())) {
                bigDecimal5 = bigDecimal2.divide(Calculator.HUNDRED, Calculator.MATH_CONTEXT);
            } else {
                bigDecimal5 = bigDecimal2;
            }
            if (Intrinsics.areEqual(str, "×")) {
                bigDecimal = bigDecimal.multiply(bigDecimal5, Calculator.MATH_CONTEXT);
            } else if (bigDecimal5.signum() == 0) {
                throw new CalcOverflowException("Деление на ноль");
            } else {
                bigDecimal = bigDecimal.divide(bigDecimal5, Calculator.MATH_CONTEXT);
            }
        }
    }

    public final Pair parseFactor() {
        // Unary minus binds looser than ^ because it first parses a whole factor: −2^2 parses 2^2
        // = 4 and then negates it to −4. Repeated signs recurse again, so −−3 gives 3.
        if (Intrinsics.areEqual(peekToken(), "−")) {
            this.position++;
            Pair j1 = parseFactor();
            return new Pair(((BigDecimal) j1.getFirst()).negate(), (Boolean) j1.getSecond());
        } else if (Intrinsics.areEqual(peekToken(), "+")) {
            this.position++;
            return parseFactor();
        } else {
            String str = peekToken();
            BigDecimal bigDecimal2;
            if (str == null) {
                throw new CalcOverflowException("Ошибка в примере");
            } else {
                final BigDecimal parseNumber;
                if (str.equals("(")) {
                    this.position++;
                    bigDecimal2 = parseExpression();
                    // A missing closing bracket is tolerated: "(2+3" evaluates to 5, because ) is
                    // consumed only when it is present.
                    if (Intrinsics.areEqual(peekToken(), ")")) {
                        this.position++;
                    }

                    parseNumber = bigDecimal2;
                } else {
                    // Any other token that does not look numeric, such as an operator where a
                    // number is due, is an error.
                    if (!Calculator.looksNumeric(str)) {
                        throw new CalcOverflowException("Ошибка в примере");
                    }

                    this.position++;
                    parseNumber = Calculator.parseNumber(str);
                }
                // A trailing % marks the value as a percentage
                final Pair j2;
                // This also applies to bracketed groups, so (40+10)% yields 50 marked as a
                // percentage.
                if (Intrinsics.areEqual(peekToken(), "%")) {
                    this.position++;
                    j2 = new Pair(parseNumber, Boolean.TRUE);
                } else {
                    j2 = new Pair(parseNumber, Boolean.FALSE);
                }
                BigDecimal bigDecimal = (BigDecimal) j2.getFirst();
                final BigDecimal bigDecimal3 = bigDecimal;
                boolean booleanValue = (Boolean) j2.getSecond();
                Pair j;
                if (!Intrinsics.areEqual(peekToken(), "^")) {
                    j = new Pair(bigDecimal3, booleanValue);
                } else {
                    this.position++;
                    final BigDecimal bigDecimal4;
                    // A percentage base is resolved before raising, so 50%^2 is (50 / HUNDRED)^2.
                    if (booleanValue) {
                        bigDecimal4 = bigDecimal3.divide(Calculator.HUNDRED, Calculator.MATH_CONTEXT);
                    } else {
                        bigDecimal4 = bigDecimal3;
                    }
                    // The exponent is a whole factor parsed recursively, which makes ^
                    // right-associative: 2^3^2 is 2^9 = 512.
                    final Pair f1 = parseFactor();
                    BigDecimal bigDecimal5;
                    if (((Boolean) f1.getSecond())) {
                        bigDecimal5 = ((BigDecimal) f1.getFirst()).divide(Calculator.HUNDRED, Calculator.MATH_CONTEXT);
                    } else {
                        bigDecimal5 = (BigDecimal) f1.getFirst();
                    }
                    Intrinsics.checkNotNull(bigDecimal4);
                    Intrinsics.checkNotNull(bigDecimal5);
                    boolean z;
                    Integer i;
                    final int i0;
                    try {
                        // intValueExact fails on a nonzero fractional part or on a value outside
                        // int range, e.g. 0.5, and that sends the power down the double path.
                        i0 = bigDecimal5.intValueExact();
                        i = i0;
                        z = false;
                    } catch (final ArithmeticException ignored) {
                        z = true;
                        i = null;
                    }
                    final MathContext mathContext2 = Calculator.MATH_CONTEXT;

                    // Small integer exponents are computed exactly, others through double
                    BigDecimal power;
                    // Integer exponents of magnitude up to 9999 are computed exactly by
                    // BigDecimal.pow. Larger or fractional exponents go through Math.pow, where
                    // (−8)^0.5 gives NaN and 10^400 gives infinity, and both are reported as
                    // errors.
                    if (z ||
                            i == null ||
                            Math.abs(i) > 9999) {
                        double pow = Math.pow(bigDecimal4.doubleValue(), bigDecimal5.doubleValue());
                        if (Double.isNaN(pow)) {
                            throw new CalcOverflowException("Нет такого числа");
                        }
                        if (Double.isInfinite(pow)) {
                            throw new CalcOverflowException("Слишком большое число");
                        }
                        // The double result is rounded to MATH_CONTEXT's precision when it is
                        // turned back into a BigDecimal.
                        power = new BigDecimal(pow, mathContext2);
                    } else {
                        // BigDecimal.pow with a negative exponent divides one by the power, so a
                        // zero base is caught here first: 0^−1 reports division by zero.
                        if (bigDecimal4.signum() == 0 && i < 0) {
                            throw new CalcOverflowException("Деление на ноль");
                        }
                        power = bigDecimal4.pow(i, mathContext2);
                    }
                    // A power is never a percentage, so an outer sum treats it as a plain number.
                    j = new Pair(power, Boolean.FALSE);
                }
                return j;
            }
        }
    }
}
