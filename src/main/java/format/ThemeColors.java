/*
 * An immutable bundle of four int colours (background, text, accent, border) that
 * ThemePicker.current() fills from the selected theme; it has no behaviour of its own.
 */
package format;

// Файл: ThemeColors — неизменяемый набор из четырёх ARGB-цветов темы:
// фон, текст, акцент и граница. Логики не содержит.
// Использование: возвращается {@code ThemePicker.current()}.
public final class ThemeColors {
    public final int background;
    public final int text;
    public final int accent;
    public final int border;

    public ThemeColors(int background, int text, int accent, int border) {
        this.background = background;
        this.text = text;
        this.accent = accent;
        this.border = border;
    }
}
