/*
 * Draws a contact avatar as a rounded square with initials centred inside and up to four small
 * corner marks chosen from the initials' hash, so the same initials always look the same. In night
 * mode the square takes a colour picked by that hash from ThemePalette.sunColors; otherwise it
 * uses the theme text colour. The invert flag swaps which colour fills the square and which draws
 * the marks and text.
 */
package app.actions;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.launcher.TextMetrics;
import app.launcher.ThemePalette;

import kotlin.Pair;

public abstract class AvatarDrawer {
    /**
     * One Paint shared by every call; its colour is reset on each draw, so callers must not rely
     * on its previous state.
     */
    public static final Paint fillPaint;

    static {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        fillPaint = paint;
    }

    public static void drawAvatar(Canvas c, TextMetrics m, String initials, float cx, float cy, float size, boolean invert) {
        Pair offset;
        int textColor = ThemePalette.textColor;
        if (ThemePalette.nightMode) {
            int[] colors = ThemePalette.sunColors;
            // Masking with Integer.MAX_VALUE clears the sign bit so the modulo is never negative;
            // a hash of -7 becomes 2147483641, which with five colours selects index 1.
            textColor = colors[(initials.hashCode() & Integer.MAX_VALUE) % colors.length];
        }
        int fillColor = invert ? ThemePalette.backgroundColor : textColor;
        int markColor = invert ? textColor : ThemePalette.backgroundColor;
        Paint paint = fillPaint;
        paint.setColor(fillColor);
        RectF rect = new RectF(cx - (size / 2), cy - (size / 2), (size / 2) + cx, (size / 2) + cy);
        // Corner radius is 22% of the side, so a 44-pixel avatar gets about 9.7-pixel corners.
        float radius = 0.22f * size;
        c.drawRoundRect(rect, radius, radius, paint);
        int hash = initials.hashCode();
        paint.setColor(markColor);
        // Half-side of each mark, never below one pixel; a 44-pixel avatar gives 2.
        float dot = Math.max(1.0f, size / 22.0f);
        // The low four hash bits choose which corners get a small square mark
        for (int i = 0; i < 4; i++) {
            // Bit 0 marks top-left, bit 1 top-right, bit 2 bottom-left and bit 3 bottom-right;
            // empty initials hash to 0 and get no marks.
            if (((hash >> i) & 1) == 1) {
                int corner = i;
                if (corner == 0) {
                    offset = new Pair(Float.valueOf(-1.0f), Float.valueOf(-1.0f));
                } else if (corner == 1) {
                    offset = new Pair(Float.valueOf(1.0f), Float.valueOf(-1.0f));
                } else if (corner != 2) {
                    offset = new Pair(Float.valueOf(1.0f), Float.valueOf(1.0f));
                } else {
                    offset = new Pair(Float.valueOf(-1.0f), Float.valueOf(1.0f));
                }
                float dx = ((Number) offset.getFirst()).floatValue();
                float dy = ((Number) offset.getSecond()).floatValue();
                // Marks sit 0.38 of the side from the centre, inside the square's half-side of
                // 0.5, so they stay within the fill.
                float y = (dy * size * 0.38f) + cy;
                float x = (dx * size * 0.38f) + cx;
                c.drawRect(x - dot, y - dot, x + dot, y + dot, paint);
            }
        }
        // A single character is drawn larger (46% of the side) than two or more (36%) so both fit
        // the square.
        Paint textPaint = ThemePalette.createTextPaint((initials.length() > 1 ? 0.36f : 0.46f) * size, markColor, Paint.Align.CENTER);
        float textHeight = textPaint.getTextSize();
        // The baseline is pushed down by half the text size to bring the glyphs near the vertical
        // centre.
        c.drawText(initials, cx, cy + (textHeight * 0.5f), textPaint);
    }
}
