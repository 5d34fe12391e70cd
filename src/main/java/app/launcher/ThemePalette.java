/*
 * Holds the current colour theme as static state, plus helpers built on it. resolveThemeMode turns
 * the stored mode into a theme index. selectTheme then copies that theme's colours into
 * backgroundColor, textColor, accentColor and nightMode, which the paint factories and other
 * drawing code read. font must be assigned before any text paint is made. blendColor mixes two
 * colours one channel at a time.
 */
package app.launcher;

import android.graphics.Paint;
import android.graphics.Typeface;

import kotlin.jvm.internal.Intrinsics;

import java.util.Calendar;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

public final class ThemePalette {

    /**
     * There are three themes, indexed 0 to 2. The five-entry themeNames list below holds the mode
     * choices, and resolveThemeMode maps those onto these three indices.
     */
    public static final List<KeyRange> themes = CollectionsKt.listOf(new KeyRange[]{
            new KeyRange("Белая",            0xFFF2F2EE, 0xFF1A1A1A, 0xFFB8B8B4),
            new KeyRange("Ночная",           0xFF101215, 0xFFD9DDD3, 0xFF3C4148),
            new KeyRange("Ночная зелёная",   0xFF000000, 0xFFB6F26B, 0xFF2F4420)
    });

    /**
     * These start from theme 0's colours; selectTheme overwrites all of them together.
     */
    public static int backgroundColor = themes.get(0).first;
    public static int textColor       = themes.get(0).last;
    public static int accentColor     = themes.get(0).code;
    public static Typeface font;
    public static boolean nightMode = false;
    public static int selectedIndex = 0;

    public static final List<String> themeNames = CollectionsKt.listOf(new String[]{
            "Белая",
            "Ночная",
            "Авто (ночью — ночная)",
            "Ночная зелёная",
            "Авто (ночью — зелёная)"
    });

    // Returns the theme index; the auto modes pick the night theme from 21:00 to 7:00
    public static final int resolveThemeMode() {
        // Mode 0 or any unknown value gives theme 0. Modes 1 and 3 are fixed themes, while modes 2
        // and 4 depend on the hour.
        switch (AppPrefs.getInt2(0, "theme_v2")) {
            case 1: return 1;
            case 2: {
                // Field 11 is Calendar.HOUR_OF_DAY, 0 to 23. At 23 or 6 the night theme is chosen;
                // at 7 or 20 theme 0 is used.
                int H1 = Calendar.getInstance().get(11);
                return (H1 >= 21 || H1 < 7) ? 1 : 0;
            }
            case 3: return 2;
            case 4: {
                int H2 = Calendar.getInstance().get(11);
                return (H2 >= 21 || H2 < 7) ? 2 : 0;
            }
            default: return 0;
        }
    }

    public static final void selectTheme(int index) {
        KeyRange selected;
        // An out-of-range index falls back to theme 0, so selectedIndex then names the theme
        // actually applied.
        if (index >= 0 && index < themes.size()) {
            selected = themes.get(index);
        } else {
            selected = themes.get(0);
        }
        backgroundColor = selected.first;
        textColor       = selected.last;
        accentColor     = selected.code;
        nightMode       = selected.enabled;
        selectedIndex = themes.indexOf(selected);
    }

    /**
     * Only the RGB bits are mixed and the result is forced opaque, so the inputs' alpha is
     * ignored. An alpha of 1 gives the foreground and 0 gives the background.
     */
    public static final int blendColor(int background, int foreground, float alpha) {
        int fr = blendChannel(background, alpha, foreground, 16);
        int fg = blendChannel(background, alpha, foreground, 8);
        int fb = blendChannel(background, alpha, foreground, 0);
        return 0xFF000000 | (fr << 16) | (fg << 8) | fb;
    }

    // Mixes one 8-bit channel of the two colours, clamped to 0..255
    public static final int blendChannel(int background, float alpha, int foreground, int shift) {
        // Example: a foreground channel of 200, a background of 100 and alpha 0.25 give 200*0.25 +
        // 0.75*100 = 125; the int cast truncates any fraction.
        return RangesKt.coerceIn((int) (((foreground >> shift) & 0xFF) * alpha + (1 - alpha) * ((background >> shift) & 0xFF)), 0, 255);
    }

    public static final Paint createTextPaintDefaults(float textSize, int textColor, Paint.Align align, int flags) {
        // Bit 2 swaps in the theme text colour; the parameter shadows the field, hence the
        // qualified name. Bit 4 forces left alignment, and other bits are ignored.
        if ((flags & 2) != 0) {
            textColor = ThemePalette.textColor;
        }
        if ((flags & 4) != 0) {
            align = Paint.Align.LEFT;
        }
        return createTextPaint(textSize, textColor, align);
    }

    public static final Paint createTextPaint(float textSize, int textColor, Paint.Align align) {
        Paint paint = new Paint();
        Typeface typeface = font;
        // If no font has been assigned, no Paint is returned.
        if (typeface == null) {
            Intrinsics.throwUninitializedPropertyAccessException("font");
            throw null;
        } else {
            paint.setTypeface(typeface);
            paint.setTextSize(textSize);
            paint.setColor(textColor);
            paint.setTextAlign(align);
            // Anti-aliasing is off. Each call builds a new Paint, which the caller may change
            // freely.
            paint.setAntiAlias(false);
            return paint;
        }
    }

    public static final int[] sunColors = {
            0xFFF08A24, 0xFF2EA043, 0xFF2F6FD6, 0xFF8250DF,
            0xFF57606A, 0xFFD1242F, 0xFF1F9E9E, 0xFFBF3989, 0xFFBF8700
    };

    /**
     * A single shared fill Paint without anti-aliasing; a colour set on it by one user stays for
     * the next.
     */
    public static final Paint fillPaint;

    static {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(false);
        fillPaint = paint;
    }
}
