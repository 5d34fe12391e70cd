/*
 * Runs one calculator key or menu action on a CalculatorPage, chosen by id. Some ids edit the
 * expression directly. Others open a history, converter or rates screen with a CalcResultSetter,
 * which feeds the number picked there back into the same page.
 */
package app.actions;

import app.TaskRunnable;
import app.launcher.AppPrefs;
import app.launcher.ValueMapper;
import com.belnovio.launcher.MainActivity;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

public final class CalcKeyAction implements Function0 {
   public final int id;
   public final CalculatorPage page;

   public CalcKeyAction(CalculatorPage page, int id) {
      this.id = id;
      this.page = page;
   }

   @Override
   public final Object invoke() {
      int id = this.id;
      Unit unit = Unit.INSTANCE;
      CalculatorPage page = this.page;
      switch(id) {
      case 0:
         page.insertParenthesis();
         return unit;
      case 1:
         page.negate();
         return unit;
      case 2:
         MainActivity historyHost = page.host;
         historyHost.openScreen(new HistoryScreen(historyHost, new CalcResultSetter(page, 2)));
         return unit;
      case 3:
         MainActivity converterHost = page.host;
         converterHost.openScreen(new ConverterPage(converterHost, new CalcResultSetter(page, 0)));
         return unit;
      case 4:
         List tags = CurrencyRates.CURRENCY_CODES;
         MainActivity ratesHost = page.host;
         CalcResultSetter onRate = new CalcResultSetter(page, 1);
         // Rates come from the "cbr_json" cache when both the text and a recent "cbr_at" time
         // exist. Otherwise a toast is shown and a background thread is started with the cached
         // text, which may be null.
         String cached = AppPrefs.getPrefs().getString("cbr_json", null);
         // cached rates are reused for three hours
         boolean fresh = System.currentTimeMillis() - AppPrefs.getPrefs().getLong("cbr_at", 0L) < 10800000L;
         if(cached != null && fresh) {
            CurrencyRates.show(ratesHost, onRate, cached);
         } else {
            MainActivity.showToast(ratesHost, "Загружаю курсы ЦБ…", 1500L, 4);
            new Thread(new TaskRunnable(ratesHost, onRate, cached)).start();
         }

         return unit;
      case 5:
         // Percent does nothing while an error is shown. With a computed value it applies a
         // function to that value. Otherwise pending input is committed and "%" is appended only
         // after a number or ")": "5+10" becomes "5+10%", while "5+" gets nothing.
         if(page.error == null) {
            if(page.value != null) {
               page.applyFunction(new ValueMapper(20));
            } else {
               page.commitInput();
               ArrayList tokens = page.tokens;
               String last = (String)CollectionsKt.lastOrNull((List)tokens);
               if(last != null) {
                  MathContext context = Calculator.MATH_CONTEXT;
                  if(Calculator.looksNumeric(last) || last.equals(")")) {
                     tokens.add("%");
                  }
               }
            }
         }

         return unit;
      case 6:
         page.applyFunction(new ValueMapper(21));
         return unit;
      case 7:
         page.applyFunction(new ValueMapper(19));
         return unit;
      case 8:
         page.appendOperator("^");
         return unit;
      default:
         page.applyFunction(new ValueMapper(22));
         return unit;
      }
   }
}
