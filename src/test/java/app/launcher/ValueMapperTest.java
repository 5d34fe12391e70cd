/*
 * The result of each ValueMapper kind that computes one (hex bytes, stored notes,
 * IME subtype ids, initials, calc_hist lines, calculator functions, currency sort keys, key codes),
 * and the choices the picker kinds store.
 */
package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.view.inputmethod.InputMethodSubtype;

import app.actions.CalcOverflowException;
import app.actions.Calculation;

import com.belnovio.launcher.Host;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import kotlin.Pair;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValueMapperTest {

    /**
     * Builds a new ValueMapper for the given kind on every call and applies it to one value.
     */
    private static Object map(int kind, Object o) {
        return new ValueMapper(kind).invoke(o);
    }

    private static void same(String expected, Object actual) {
        // Compares with compareTo, so "2.25" matches 2.250 whatever the scale. The expected string
        // doubles as the failure message.
        assertEquals(expected, 0, new BigDecimal(expected).compareTo((BigDecimal) actual));
    }

    @Test
    public void mappingKindsComputeTheirValues() throws Exception {
        // Puts the system providers and prefs in place before any kind reads or writes storage.
        Host.setUp();
        assertEquals("0a", map(6, (byte) 10));
        // A byte becomes two lowercase hex digits taken as unsigned: (byte) -1 gives "ff", not a
        // sign.
        assertEquals("ff", map(7, (byte) -1));
        // Kind 10 builds a TimedText from the JSON keys start, text and end.
        TimedText note = (TimedText) map(10, new JSONObject().put("start", 5L).put("text", "Хлеб").put("end", 9L));
        assertEquals(5L, note.startTime);
        assertEquals("Хлеб", note.text);
        assertEquals(9L, note.endTime);
        // Kind 10 reads what saveNotes writes.
        SceneRenderer.saveNotes(Arrays.asList(new TimedText(1L, "a\nb", 2L)));
        // The round trip keeps the newline inside the note text.
        List<TimedText> back = SceneRenderer.loadStoredList("notes", new ValueMapper(10));
        assertEquals("a\nb", back.get(0).text);
        assertEquals(2L, back.get(0).endTime);
        InputMethodSubtype subtype = new InputMethodSubtype.InputMethodSubtypeBuilder().setSubtypeLocale("ru_RU").setSubtypeMode("keyboard").build();
        // Kind 13 gives ";" followed by the subtype's hashCode.
        assertEquals(";" + subtype.hashCode(), map(13, subtype));
        // Kind 14 gives the first letter, upper-cased: "иван" becomes "И".
        assertEquals("И", map(14, "иван"));
        // Kind 18 joins the expression and its result with a tab.
        assertEquals("2 + 2\t4", map(18, new Calculation("2 + 2", "4")));
        // Kind 19 squares the value (1.5 gives 2.25), kind 20 divides by 100 (15 gives 0.15), kind
        // 21 takes the square root (2.25 gives 1.5), and kind 22 takes the reciprocal (4 gives
        // 0.25).
        same("2.25", map(19, new BigDecimal("1.5")));
        same("0.15", map(20, new BigDecimal(15)));
        same("1.5", map(21, new BigDecimal("2.25")));
        same("0.25", map(22, new BigDecimal(4)));
        // Bad input throws CalcOverflowException with a user-facing message: a negative root or a
        // division by zero.
        assertEquals("Нет такого числа", assertThrows(CalcOverflowException.class, () -> map(21, new BigDecimal(-1))).getMessage());
        assertEquals("Деление на ноль", assertThrows(CalcOverflowException.class, () -> map(22, BigDecimal.ZERO)).getMessage());
        assertEquals(1, map(24, new Pair("EUR", null)));
        // EUR gets key 1, while XDR gets Integer.MAX_VALUE and so sorts after every code with a
        // smaller key.
        assertEquals(Integer.MAX_VALUE, map(24, new Pair("XDR", null)));
        // Kind 25 returns the currency code itself, and kind 26 turns an int into its decimal
        // string.
        assertEquals("XDR", map(25, new Pair("XDR", null)));
        assertEquals("82", map(26, 82));
    }

    @Test
    public void pickerKindsStoreTheChoice() throws Exception {
        Host.setUp();
        map(16, 4);
        // Choice 4 is stored as 5, one above the index.
        assertEquals(5, AppPrefs.getInt2(6, "alarm_tune"));
        map(17, 1);
        // The default of 2 shows that the 1 was actually written, not read back as the fallback.
        assertEquals(1, AppPrefs.getPrefs().getInt("autoreply_mode", 2));
        map(23, 0);
        // The stored value is the choice minus one: 0 gives -1 and 2 gives 1.
        assertEquals(-1, AppPrefs.getInt2(9, "sim_calls"));
        map(23, 2);
        assertEquals(1, AppPrefs.getInt2(9, "sim_calls"));
    }
}
