/*
 * Mode 0 resets the stored calculator memory to zero; any other mode returns without side effects.
 */
package app.actions;

import app.launcher.AppPrefs;
import kotlin.Unit;

import java.math.BigDecimal;

public final class CalcMemoryClear implements kotlin.jvm.functions.Function0 {
    public final int mode;

    public CalcMemoryClear(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                BigDecimal value = BigDecimal.ZERO;
                // `toPlainString` stores "0" as the `calc_mem` string.
                AppPrefs.getPrefs().edit().putString("calc_mem", value.toPlainString()).apply();
                return Unit.INSTANCE;
            }
            default:
                return Unit.INSTANCE;
        }
    }
}
