/*
 * Derives every text size, padding and spacing from the screen width, scaled from a 640 px
 * reference, with a larger set when the "big_font" preference is on. It also builds the main and
 * secondary text paints at the small and medium sizes and measures one wide glyph as a character
 * cell width.
 */
package app.launcher;

import android.graphics.Paint;

public final class TextMetrics {
    public final int width;
    public final int height;
    public final float smallTextSize;
    public final float mediumTextSize;
    public final float largeTextSize;
    public final float titleTextSize;
    public final float padding;
    public final float lineHeight;
    public final float rowHeight;
    public final float spacing;
    public final Paint textPaint;
    public final Paint subPaint;
    public final float charWidth;
    /** Height of the soft-key label row at the bottom (drawRowLabels); the same as the header band. */
    public final float softKeyHeight;

    public TextMetrics(int width, int height) {
        boolean big = AppPrefs.getBoolean2("big_font", false);
        this.width = width;
        this.height = height;
        // Scale unit: width 480 gives u = 0.75, so smallTextSize is 24 × 0.75 = 18 px with the
        // normal font.
        float u = width / 640f;
        this.smallTextSize   = (big ? 32 : 24) * u;
        this.mediumTextSize  = (big ? 24 : 16) * u;
        this.largeTextSize   = (big ? 96 : 64) * u;
        this.titleTextSize   = (big ? 52 : 40) * u;
        this.padding         = 14 * u;
        this.lineHeight      = (big ? 62 : 52) * u;
        this.rowHeight       = (big ? 68 : 56) * u;
        this.spacing         = 4 * u;
        this.textPaint       = ThemePalette.createTextPaintDefaults(this.smallTextSize, 0, null, 6);
        this.subPaint        = ThemePalette.createTextPaintDefaults(this.mediumTextSize, 0, null, 6);
        this.charWidth       = this.textPaint.measureText("Ш");
        this.softKeyHeight   = this.lineHeight;
    }

    public static int getCharsPerWidth(float widthPx, Paint p) {
        // Counts how many wide glyphs fit, never less than 1, e.g. 100 px with 30 px glyphs gives
        // 3.
        return Math.max(1, (int) (widthPx / p.measureText("Ш")));
    }
}
