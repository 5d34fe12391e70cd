/*
 * Resolves the colours to draw with from the theme selected in ThemePalette. It reads the index
 * from resolveThemeMode() and falls back to the first theme when that index is out of range. It
 * turns the chosen KeyRange into a ThemeColors. An enabled theme gets a fixed set of constants
 * with only the text colour taken from it. Any other theme reuses its own two values across all
 * four slots.
 */
package format;

import app.launcher.KeyRange;
import app.launcher.ThemePalette;

import com.belnovio.launcher.ime.QinIme;

import java.util.List;

// Файл: ThemePicker — цвета текущей темы.
// Берёт выбранную тему из ThemePalette (при неверном индексе — первую).
// Для темы с флагом enabled возвращает фиксированную палитру, иначе
// собирает цвета из значений самой темы.
public final class ThemePicker {
    public static final ThemeColors current() {
        int imeFlags = QinIme.DEFAULT_FLAGS;
        List themes = ThemePalette.themes;
        List themes2 = ThemePalette.themes;
        int resolveThemeMode = ThemePalette.resolveThemeMode();
        // Any index below 0 or at or past size() picks element 0. For example, mode -1, or mode 5
        // with three themes, both yield the first theme, so the list must never be empty.
        KeyRange keyRange = (KeyRange) ((resolveThemeMode < 0 || resolveThemeMode >= themes2.size()) ? themes2.get(0) : themes2.get(resolveThemeMode));
        boolean enabled = keyRange.enabled;
        int last = keyRange.last;
        // For a theme that is not enabled, first is both background and border, and last is both
        // text and accent. So a theme with first=A and last=B paints as (A, B, B, A).
        return enabled ? new ThemeColors(-2300688, last, -13668394, -1) : new ThemeColors(keyRange.first, last, last, keyRange.first);
    }
}
