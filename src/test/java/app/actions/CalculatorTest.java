/*
 * The calculator (precedence, repeat of "=", history, functions and errors from the
 * "Ещё" menu, memory) and the unit converter that feeds its result back. Keys as in AlarmTest.keys:
 * u + , d −, l ×, r ÷, o =, s "Ещё", b erase.
 */
package app.actions;

import static app.actions.AlarmTest.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.launcher.AppPrefs;
import app.launcher.OptionList;

import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    /**
     * Opens a fresh calculator on a and runs Host.idle so the page is on top, then returns it so
     * callers can read its fields.
     */
    static CalculatorPage open(MainActivity a) {
        CalculatorPage page = new CalculatorPage(a);
        a.openScreen(page);
        Host.idle();
        return page;
    }

    /**
     * Compares numerically with compareTo, so "14" matches 14.00 whatever the scale, and the
     * message shows both sides when they differ.
     */
    private static void same(String expected, BigDecimal actual) {
        assertEquals(expected + " vs " + actual, 0, new BigDecimal(expected).compareTo(actual));
    }

    @Test
    public void keysComputeWithPrecedenceRepeatAndKeepHistory() throws Exception {
        MainActivity a = AlarmTest.start();
        CalculatorPage page = open(a);
        // Precedence: 2 + 3 × 4 multiplies first, giving 14, not 20.
        keys(a, "2u3l4o");
        same("14", page.value);
        assertEquals("2 + 3 × 4", page.historyLine);
        // A second "=" repeats the last operation on the result, 14 × 4 = 56, and records it as
        // its own history entry.
        keys(a, "o");
        same("56", page.value);
        List<Calculation> history = TelephonyMediaUtils.loadCalcHistory();
        assertEquals(2, history.size());
        assertEquals("2 + 3 × 4", history.get(0).expr);
        assertEquals("14", history.get(0).result);
        assertEquals("14 × 4", history.get(1).expr);
        // История lists the newest first; picking one puts its result into the calculator.
        keys(a, "s");
        OptionList menu = (OptionList) Host.top(a);
        assertEquals("История", menu.items.get(9).text);
        assertEquals("примеров: 2", menu.items.get(9).subtitle);
        // Opens История from the Ещё list; the newest result comes first, and the clear row
        // follows the two entries.
        keys(a, "uuuo");
        HistoryScreen hist = (HistoryScreen) Host.top(a);
        assertEquals("= 56", hist.items.get(0).text);
        assertEquals("Очистить историю", hist.items.get(2).text);
        // d moves to the older entry (= 14) and o takes it, returning to the page with 14 as
        // input.
        keys(a, "do");
        assertTrue(Host.top(a) == page);
        assertEquals("14", page.input.toString());
        // Backspace after "=" returns to the expression; a digit then extends its last number.
        keys(a, "u3ob4o");
        same("48", page.value);
    }

    @Test
    public void menuFunctionsAndErrors() throws Exception {
        MainActivity a = AlarmTest.start();
        CalculatorPage page = open(a);
        // Ещё rows: 1 brackets, 2 %, 3 √, 4 x², 5 ^, 6 1/x, 7 ±.
        keys(a, "s12u3s1s52o");
        assertEquals("(2 + 3) ^ 2", page.historyLine);
        same("25", page.value);
        // The percent row takes 10 % of the first operand: 200 + 20 = 220.
        keys(a, "200u10s2o");
        same("220", page.value);
        // An unclosed bracket is closed by "=": 2 × (3 + 1 = 8.
        keys(a, "2ls13u1o");
        same("8", page.value);
        // √9 gives 3, and x² of that gives 9 again, both shown in the input.
        keys(a, "9s3");
        assertEquals("3", page.input.toString());
        keys(a, "s4");
        assertEquals("9", page.input.toString());
        // b erases the 9, then 4 and 1/x give 0,25, written with a decimal comma.
        keys(a, "b4s6");
        assertEquals("0,25", page.input.toString());
        // ± makes it −0,25, and √ of a negative sets the error instead of a result.
        keys(a, "s7s3");
        assertEquals("Нет такого числа", page.error);
        // 5 ÷ 0 = sets its own message and leaves no value.
        keys(a, "o5r0o");
        assertEquals("Деление на ноль", page.error);
        assertNull(page.value);
    }

    @Test
    public void memoryAddsSubtractsRecallsAndClears() throws Exception {
        MainActivity a = AlarmTest.start();
        CalculatorPage page = open(a);
        // M+ (row 8) adds 12 to the empty memory, stores it as a string under calc_mem, toasts it
        // and shows M in the status.
        keys(a, "12s8");
        assertEquals("12", AppPrefs.getPrefs().getString("calc_mem", null));
        assertEquals("В памяти: 12", a.toastText);
        assertEquals("M", page.getStatus());
        AlarmTest.waitToast(a);
        // bb erases 12, then 3 and M− (row 9) give 12 − 3 = 9.
        keys(a, "bb3s9");
        assertEquals("9", AppPrefs.getPrefs().getString("calc_mem", null));
        AlarmTest.waitToast(a);
        keys(a, "s");
        OptionList menu = (OptionList) Host.top(a);
        // With memory set, rows 9 and 10 become MR and MC, where История sat at row 9 before.
        assertEquals("MR взять из памяти", menu.items.get(9).text);
        assertEquals("MC очистить память", menu.items.get(10).text);
        keys(a, "uuuuuo");
        assertEquals("9", page.input.toString());
        keys(a, "suuuuo");
        // MC stores "0" rather than removing the key, and the M status goes away.
        assertEquals("0", AppPrefs.getPrefs().getString("calc_mem", null));
        assertNull(page.getStatus());
    }

    @Test
    public void converterConvertsAndReturnsTheValue() throws Exception {
        MainActivity a = AlarmTest.start();
        CalculatorPage page = open(a);
        // The converter from Ещё lists ten unit kinds; 4 below picks Температура.
        keys(a, "suuo");
        assertEquals(10, ((ConverterPage) Host.top(a)).items.size());
        keys(a, "4");
        CurrencyPickerScreen t = (CurrencyPickerScreen) Host.top(a);
        assertEquals("Температура", t.getHeaderTitle());
        // b clears, then 100 °C converts to 212 °F (row 1) and 373.15 K (row 2).
        keys(a, "b100");
        same("212", t.convertValue(1));
        same("373.15", t.convertValue(2));
        // Fahrenheit as the source: 212 °F = 100 °C, and soft-left takes that back to the calculator.
        keys(a, "rbbb212");
        same("100", t.convertValue(0));
        keys(a, "s");
        assertTrue(Host.top(a) == page);
        assertEquals("100", page.input.toString());
    }
}
