/*
 * Applies one of two fixed two-step `BigDecimal` formulas, chosen by `operation`, to the value
 * passed to `b`. Both steps use `Calculator.MATH_CONTEXT`, so each intermediate result is rounded
 * with the same precision.
 */
package app.actions;

import java.math.BigDecimal;
import java.math.MathContext;

public final class DecimalOperation implements kotlin.jvm.functions.Function1 {
    public final int operation;
    public final BigDecimal operand;
    public final BigDecimal secondOperand;

    public DecimalOperation(BigDecimal bigDecimal, BigDecimal bigDecimal2, int i) {
        this.operation = i;
        this.operand = bigDecimal;
        this.secondOperand = bigDecimal2;
    }

    @Override
    public Object invoke(Object obj) {
        // Operation 0 computes (x + operand) × secondOperand; for example x=4, operand=2, second=3
        // gives 18. Any other code computes x ÷ operand − secondOperand; for example x=10,
        // operand=4, second=1 gives 1.5. A zero `operand` makes `divide` throw
        // ArithmeticException.
        switch (this.operation) {
            case 0:
                BigDecimal bigDecimal = (BigDecimal) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bigDecimal, "it");
                MathContext mathContext = Calculator.MATH_CONTEXT;
                BigDecimal bigDecimalMultiply = bigDecimal.add(this.operand, mathContext).multiply(this.secondOperand, mathContext);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bigDecimalMultiply, "multiply(...)");
                return bigDecimalMultiply;
            default:
                BigDecimal bigDecimal2 = (BigDecimal) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bigDecimal2, "it");
                MathContext mathContext2 = Calculator.MATH_CONTEXT;
                BigDecimal bigDecimalSubtract = bigDecimal2.divide(this.operand, mathContext2).subtract(this.secondOperand, mathContext2);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bigDecimalSubtract, "subtract(...)");
                return bigDecimalSubtract;
        }
    }
}
