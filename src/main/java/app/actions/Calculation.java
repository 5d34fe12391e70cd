/*
 * Immutable pair of an expression's display text and its result text, both checked non-null on
 * construction.
 */
package app.actions;

import kotlin.jvm.internal.Intrinsics;

public final class Calculation {
    public final String expr;
    public final String result;

    public Calculation(String expr, String result) {
        Intrinsics.checkNotNullParameter(expr, "expr");
        Intrinsics.checkNotNullParameter(result, "result");
        this.expr = expr;
        this.result = result;
    }
}
