/*
 * Handles the calculator memory keys. Id 0 adds the page's current value to the memory, id 1
 * subtracts it, and any other id enters the memory into the page. The memory value comes from the
 * caller. Results are written to "calc_mem" as plain strings and then read back for the toast.
 */
package app.actions;

import app.Strings;
import app.launcher.AppPrefs;
import com.belnovio.launcher.MainActivity;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

import java.math.BigDecimal;
import java.math.MathContext;

public final class MemoryAction implements Function0 {
   public final int id;
   public final CalculatorPage page;
   public final BigDecimal memory;

   public MemoryAction(CalculatorPage page, BigDecimal memory, int id) {
      this.id = id;
      this.page = page;
      this.memory = memory;
   }

   @Override
   public final Object invoke() {
      int id = this.id;
      Unit unit = Unit.INSTANCE;
      BigDecimal memory = this.memory;
      CalculatorPage page = this.page;
      switch(id) {
      case 0:
         BigDecimal addend = page.currentValue();
         // A null current value means there is nothing to add, so the memory stays unchanged and
         // no toast appears.
         if(addend != null) {
            MathContext addContext = Calculator.MATH_CONTEXT;
            BigDecimal sum = memory.add(addend, Calculator.MATH_CONTEXT);
            AppPrefs.getPrefs().edit().putString("calc_mem", sum.toPlainString()).apply();

            BigDecimal storedSum;
            try {
               // The toast shows what was read back from prefs, not the sum held here; an
               // unparsable stored string shows as zero.
               storedSum = new BigDecimal(AppPrefs.getPrefs().getString("calc_mem", "0"));
            } catch (Exception e) {
               storedSum = BigDecimal.ZERO;
            }

            String sumMessage = Strings.concat("В памяти: ", Calculator.groupThousands(Calculator.formatWithPrecision(storedSum, 12)));
            MainActivity.showToast(page.host, sumMessage, 1300L, 4);
         }

         return unit;
      case 1:
         BigDecimal subtrahend = page.currentValue();
         // Subtraction follows the same path as adding, with the difference in place of the sum.
         if(subtrahend != null) {
            MathContext subtractContext = Calculator.MATH_CONTEXT;
            BigDecimal difference = memory.subtract(subtrahend, Calculator.MATH_CONTEXT);
            AppPrefs.getPrefs().edit().putString("calc_mem", difference.toPlainString()).apply();

            BigDecimal storedDifference;
            try {
               storedDifference = new BigDecimal(AppPrefs.getPrefs().getString("calc_mem", "0"));
            } catch (Exception e) {
               storedDifference = BigDecimal.ZERO;
            }

            String differenceMessage = Strings.concat("В памяти: ", Calculator.groupThousands(Calculator.formatWithPrecision(storedDifference, 12)));
            MainActivity.showToast(page.host, differenceMessage, 1300L, 4);
         }

         return unit;
      default:
         page.enterValue(memory);
         return unit;
      }
   }
}
