/*
 * Single-argument BigDecimal operation with a fixed operand: op 0 multiplies the input by the
 * operand, and any other op divides by it, both rounded with Calculator.MATH_CONTEXT. With operand
 * 100, op 0 turns 1.5 into 150, and op 1 turns 150 back into 1.5.
 */
package app.actions;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.math.BigDecimal;
import java.math.MathContext;

public final class ScaledDecimalOp implements Function1 {

    public final int op;

    public final BigDecimal operand;

    public ScaledDecimalOp(BigDecimal bigDecimal, int i) {
        this.op = i;
        this.operand = bigDecimal;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.op) {
            case 0:
                BigDecimal bigDecimal = (BigDecimal) obj;
                Intrinsics.checkNotNullParameter(bigDecimal, "it");
                MathContext mathContext = Calculator.MATH_CONTEXT;
                BigDecimal product = bigDecimal.multiply(this.operand, mathContext);
                Intrinsics.checkNotNullExpressionValue(product, "multiply(...)");
                return product;
            default:
                BigDecimal bigDecimal2 = (BigDecimal) obj;
                Intrinsics.checkNotNullParameter(bigDecimal2, "it");
                MathContext mathContext2 = Calculator.MATH_CONTEXT;
                // A zero operand makes divide throw ArithmeticException; a null input fails the
                // non-null check first.
                BigDecimal quotient = bigDecimal2.divide(this.operand, mathContext2);
                Intrinsics.checkNotNullExpressionValue(quotient, "divide(...)");
                return quotient;
        }
    }
}
