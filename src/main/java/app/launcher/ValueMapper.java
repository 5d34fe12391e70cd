/*
 * One-argument function whose job is chosen by kind; it captures nothing but the kind. Some kinds
 * map a value (hex bytes for the PIN salt and hash, stored notes, IME subtype ids, name initials,
 * calculator functions, currency sort keys, key codes), some store a choice from a picker, and
 * 27-29 open a main-menu section on the MainActivity they receive.
 */
package app.launcher;

import android.view.inputmethod.InputMethodSubtype;

import app.actions.CalcOverflowException;
import app.actions.Calculation;
import app.actions.Calculator;
import app.actions.CurrencyRates;
import app.actions.MenuScreen;
import app.actions.MusicPlayerPage;

import com.belnovio.launcher.MainActivity;

import java.math.BigDecimal;
import java.util.Locale;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class ValueMapper implements Function1 {
    public final int kind;

    public ValueMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object o) {
        switch (this.kind) {
            case 6:
            case 7:
                // One byte of the salt (6) or of the SHA-256 digest (7) as two lower-case hex digits.
                return String.format("%02x", Integer.valueOf(((Byte) o).byteValue() & 255));
            case 10: {
                // One stored note: {"start", "text", "end"} as SceneRenderer.saveNotes writes it.
                JSONObject note = (JSONObject) o;
                return new TimedText(note.optLong("start"), note.optString("text"), note.optLong("end"));
            }
            case 13:
                // Settings.Secure enabled_input_methods form: "imeId;hash;hash".
                return ";" + ((InputMethodSubtype) o).hashCode();
            case 14: {
                String word = (String) o;
                return String.valueOf(word.charAt(0)).toUpperCase(Locale.ROOT);
            }
            case 16:
                // The picker lists the tunes without the first entry, so position p is tune p + 1.
                AppPrefs.putInt2(((Number) o).intValue() + 1, "alarm_tune");
                return Unit.INSTANCE;
            case 17:
                AppPrefs.putInt2(((Number) o).intValue(), "autoreply_mode");
                return Unit.INSTANCE;
            case 18: {
                // One calc_hist line: expression and result joined by a tab.
                Calculation entry = (Calculation) o;
                return entry.expr + "\t" + entry.result;
            }
            case 19: {
                BigDecimal x = (BigDecimal) o;
                return x.multiply(x, Calculator.MATH_CONTEXT);
            }
            case 20:
                return ((BigDecimal) o).divide(BigDecimal.valueOf(100L), Calculator.MATH_CONTEXT);
            case 21: {
                BigDecimal x = (BigDecimal) o;
                if (x.signum() < 0) {
                    throw new CalcOverflowException("Нет такого числа");
                }
                return x.sqrt(Calculator.MATH_CONTEXT);
            }
            case 22: {
                BigDecimal x = (BigDecimal) o;
                if (x.signum() == 0) {
                    throw new CalcOverflowException("Деление на ноль");
                }
                return BigDecimal.ONE.divide(x, Calculator.MATH_CONTEXT);
            }
            case 23:
                // Option 0 is "by choice" (-1), option i is SIM slot i - 1.
                AppPrefs.putInt2(((Number) o).intValue() - 1, "sim_calls");
                return Unit.INSTANCE;
            case 24: {
                // Listed currencies first, in CURRENCY_CODES order; the rest after them.
                int rank = CurrencyRates.CURRENCY_CODES.indexOf(((Pair) o).getFirst());
                return Integer.valueOf(rank < 0 ? Integer.MAX_VALUE : rank);
            }
            case 25:
                return (String) ((Pair) o).getFirst();
            case 26:
                return String.valueOf(((Number) o).intValue());
            case 27: {
                MainActivity host = (MainActivity) o;
                host.openScreen(new MenuScreen(host, "Сообщения", null, true, 4, 2));
                return Unit.INSTANCE;
            }
            case 28: {
                MainActivity host = (MainActivity) o;
                host.openScreen(new MenuScreen(host, "Приложения", null, true, 4, 18));
                return Unit.INSTANCE;
            }
            case 29: {
                MainActivity host = (MainActivity) o;
                host.openScreen(new MusicPlayerPage(host));
                return Unit.INSTANCE;
            }
            default:
                throw new IllegalArgumentException("ValueMapper kind " + this.kind);
        }
    }
}
