/*
 * Takes a number picked on a screen opened from the calculator, such as history, converter or
 * rates, and enters it into the CalculatorPage. Every id takes the same path, and a value that is
 * not a BigDecimal fails at the cast.
 */
package app.actions;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import java.math.BigDecimal;

public final class CalcResultSetter implements Function1 {
   public final int id;
   public final CalculatorPage page;

   public CalcResultSetter(CalculatorPage page, int id) {
      this.id = id;
      this.page = page;
   }

   @Override
   public final Object invoke(Object value) {
      int id = this.id;
      BigDecimal result = (BigDecimal)value;
      CalculatorPage page = this.page;
      switch(id) {
      case 0:
         page.enterValue(result);
         return Unit.INSTANCE;
      case 1:
         page.enterValue(result);
         return Unit.INSTANCE;
      default:
         page.enterValue(result);
         return Unit.INSTANCE;
      }
   }
}
