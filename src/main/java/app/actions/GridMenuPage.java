/*
 * Shows a list of menu entries as a three-column grid of icons, each with an optional caption and
 * an ordinal number, and moves the selection from the keypad. The entry list comes from
 * Sections.sectionsFor for the group id, once in the constructor and again on every onResume.
 * draw, onKey, onSelect and the header getters all read the same items list and selectedIndex.
 * draw picks an icon renderer from IconStyles.getIconStyle for every cell, and keeps decoded
 * bitmaps and a tint filter in static PaintHelper fields between frames. Only onResume posts the
 * refresh task; onClose and onHide only remove it.
 */
package app.actions;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;

import app.launcher.AppPrefs;
import app.launcher.BaseKeyHandler;
import app.launcher.KeyCode;
import app.launcher.SceneRenderer;
import app.launcher.TextMetrics;
import app.launcher.ThemePalette;
import app.launcher.Translator;
import com.belnovio.launcher.App;
import com.belnovio.launcher.MainActivity;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import java.io.InputStream;
import java.util.List;

public final class GridMenuPage extends BaseKeyHandler {

    /**
     * Null selects the top-level menu. It is passed to sectionsFor as is, the keypad-lock shortcut
     * in onKey works only while it is null, and any non-null value forces captions on in draw.
     */
    public final String groupId;
    /**
     * Held as Object but always cast to a List of MainMenuSection. onResume replaces it with a new list,
     * so no code should keep a reference to an old list across a resume.
     */
    public Object items;
    /**
     * Always null, so getHeaderTitle falls through to the selected entry's title.
     */
    public final String title;
    /**
     * Fixed at three; draw uses it for the layout, and the UP and DOWN steps in onKey use it as
     * the row width.
     */
    public final int columns;
    public final TickRunnable refreshTask;
    /**
     * Zero-based index into items. onKey keeps it in range with modulo, and onResume clamps it
     * when the list shrinks.
     */
    public int selectedIndex;

    public GridMenuPage(MainActivity mainActivity, String str) {
        super(mainActivity);
        // The task gets a reference to this page and the host activity; it is posted on the host
        // handler only from onResume.
        this.refreshTask = new TickRunnable(5, this, mainActivity);
        this.groupId = str;
        // Loaded here so the getters work before the first onResume, which reloads it.
        this.items = Sections.sectionsFor(str);
        if (str != null) {
            Sections.findSection(str);
        }
        this.title = null;
        this.columns = 3;
    }

    @Override
    public final String getHeaderTitle() {
        // Fallback chain: the explicit title, then the selected entry's title, then a fixed
        // placeholder string. getOrNull yields null when the index is outside the list, as on an
        // empty group.
        String str = this.title;
        if (str == null) {
            MainMenuSection menuItem3 = (MainMenuSection) CollectionsKt.getOrNull((List) this.items, this.selectedIndex);
            str = menuItem3 != null ? menuItem3.title : null;
            if (str == null) {
                str = "Меню";
            }
        }
        return str;
    }

    @Override
    public final String getStatus() {
        // The ordinal is 1-based to match the number drawn in each cell's corner, so selectedIndex
        // 4 shows "5"; an empty group shows no status.
        if (!((List) this.items).isEmpty()) {
            return String.valueOf(this.selectedIndex + 1);
        }
        return null;
    }

    @Override
    public final void onHide() {
        // Cancels any pending refresh so the task stops running while the page is hidden.
        this.host.handler.removeCallbacks(this.refreshTask);
    }

    @Override
    public final void onClose() {
        // Only cancels; the task is restarted by onResume, not here.
        this.host.handler.removeCallbacks(this.refreshTask);
    }

    @Override
    public final String getActionLabel() {
        // The soft-key label is hidden when there is nothing to choose.
        return ((List) this.items).isEmpty() ? null : "Выбрать";
    }

    /**
     * Draws either a two-line message centred in rectF for an empty group, or one cell per entry
     * in row-major order. Row height is min(cell width, height / max(rows, 3)), so space for at
     * least three rows is assumed and short lists do not stretch; the block of rows is then
     * centred vertically.
     */
    @Override
    public final void draw(Canvas canvas, RectF rectF, TextMetrics textMetrics) {
        if (((List) this.items).isEmpty()) {
            float f = textMetrics.smallTextSize;
            Paint createTextPaintDefaults = ThemePalette.createTextPaintDefaults(f, 0, Paint.Align.CENTER, 2);
            SceneRenderer.drawText(canvas, "Группа пуста", rectF.centerX(), rectF.centerY(), createTextPaintDefaults);
            float f2 = textMetrics.mediumTextSize;
            Paint createTextPaintDefaults2 = ThemePalette.createTextPaintDefaults(f2, 0, Paint.Align.CENTER, 2);
            // The second line sits one title-text height below the centre so the two lines do not
            // overlap.
            SceneRenderer.drawText(canvas, "Настройки → Главное меню", rectF.centerX(), rectF.centerY() + textMetrics.titleTextSize, createTextPaintDefaults2);
            return;
        }
        int i2 = this.columns;
        // Ceiling division: 7 entries in 3 columns give (7 + 3 - 1) / 3 = 3 rows.
        int size = ((((List) this.items).size() + i2) - 1) / i2;
        float max = Math.max(size, 3);
        float width = rectF.width() / i2;
        float height = rectF.height() / max;
        // Worked example: a 300 by 600 rectF with 7 entries gives width 100 and height 600 / 3 =
        // 200, so min is 100; each row is 100 tall and each column 100 wide.
        float min = Math.min(width, height);
        float f3 = textMetrics.spacing;
        float f5 = f3 * 2.5f;
        float f6 = width;
        // Result is not used.
        Math.min(f5, min / 18.0f);
        // Centres the rows vertically. In the example above, 3 rows of 100 in a 600-high rect
        // start 150 below rectF.top.
        float f7 = rectF.top + ((rectF.height() - (size * min)) / 2.0f);
        int i3 = 0;
        for (Object obj : (Iterable) this.items) {
            MainMenuSection menuItem3 = (MainMenuSection) obj;
            // i5 is the row and i6 the column; index 4 with 3 columns lands in row 1, column 1.
            int i5 = i3 / i2;
            int i6 = i3 % i2;
            float f9 = (i6 * f6) + rectF.left;
            float f10 = (i5 * min) + f7;
            boolean z = i3 == this.selectedIndex;
            int iconStyle = IconStyles.getIconStyle();
            // These styles mark the selection with a frame instead of a filled cell
            boolean z2 = iconStyle == 6 || iconStyle == 9 || iconStyle == 10;
            // The filled highlight is inset by two spacing units on each side. fillPaint is
            // shared, so antialiasing is switched back off after use.
            if (z && !z2) {
                float f11 = f3 * 2;
                float f12 = f9 + f11;
                float f13 = f10 + f11;
                float f14 = (f6 + f9) - f11;
                float f15 = (f10 + min) - f11;
                Paint paint = ThemePalette.fillPaint;
                paint.setColor(ThemePalette.nightMode ? -13668394 : ThemePalette.textColor);
                paint.setAntiAlias(true);
                float f16 = f3 * 1.5f;
                canvas.drawRoundRect(f12, f13, f14, f15, f16, f16, paint);
                paint.setAntiAlias(false);
            } else if (z) {
                Paint paint2 = new Paint();
                paint2.setStyle(Paint.Style.STROKE);
                paint2.setStrokeWidth(1.2f * f3);
                paint2.setAntiAlias(true);
                paint2.setColor(ThemePalette.nightMode ? -13668394 : ThemePalette.textColor);
                int iconStyle2 = IconStyles.getIconStyle();
                if (iconStyle2 == 9 || iconStyle2 == 10) {
                    Paint paint3 = new Paint(1);
                    paint3.setColor(paint2.getColor());
                    paint3.setAlpha(38);
                    float f17 = f3 * 2;
                    float f18 = f3 * 3;
                    canvas.drawRoundRect(f9 + f17, f10 + f17, (f6 + f9) - f17, (min + f10) - f17, f18, f18, paint3);
                }
                float f19 = f3 * 2;
                float f20 = f3 * 3;
                canvas.drawRoundRect(f9 + f19, f10 + f19, (f6 + f9) - f19, (min + f10) - f19, f20, f20, paint2);
            }
            boolean checked = menuItem3.checked;
            // Captions show when the entry is checked, when the menu_captions preference is on, or
            // whenever the page shows a group rather than the top menu.
            boolean z3 = checked || AppPrefs.getPrefs().getBoolean("menu_captions", false) || this.groupId != null;
            // f21 reserves a caption band at the bottom of the cell and f22 is the height left for
            // the icon. The icon is 74% of the smaller of cell width and f22 with a caption, or
            // 78% without.
            float f21 = z3 ? (f3 * 3.0f) + textMetrics.mediumTextSize : 0.0f;
            float f22 = min - f21;
            float min3 = Math.min(f6, f22) * (z3 ? 0.74f : 0.78f);
            float centerX = (f6 / 2.0f) + f9;
            // The icon centre is the middle of the icon area, moved down by one spacing unit when
            // a caption band is present.
            float f23 = (f22 / 2.0f) + f10 + (z3 ? f3 : 0.0f);
            // z4 means the selection is drawn as a filled cell, so icons and text on it switch to
            // the background color for contrast.
            boolean z4 = z && !z2;
            // A frame counter that advances every 50 ms (20 per second), for the selected cell
            // only. Unselected cells always use frame 0 and stay still.
            int uptimeMillis = z ? (int) (SystemClock.uptimeMillis() / 50) : 0;
            int order = menuItem3.order;
            int iconStyle3 = IconStyles.getIconStyle();
            boolean drawn = false;
            // Styles 9 and 10 first try a bundled bitmap for the entry's order. If none can be
            // decoded, drawn stays false and the vector renderer below is used instead.
            if (iconStyle3 == 9 || iconStyle3 == 10) {
                boolean z5 = iconStyle3 == 10;
                Bitmap bitmap2 = (Bitmap) PaintHelper.cache.get(order);
                if (bitmap2 == null) {
                    // Load the bundled bitmap icon; a failed load is cached as null and retried next time
                    try (InputStream stream = App.instance.getAssets().open("icons/s60/" + order + ".png")) {
                        bitmap2 = BitmapFactory.decodeStream(stream);
                    } catch (Exception e) {
                        bitmap2 = null;
                    }
                    PaintHelper.cache.put(order, bitmap2);
                }
                if (bitmap2 != null) {
                    // One cycle takes 32 frames, so 32 × 50 ms = 1.6 s. At frame 8 sin is 1,
                    // giving scale 1.09 and a lift of min3 × 0.03; at frame 24 sin is -1, giving
                    // scale 1.03 and no lift. Unselected icons use a fixed scale of 0.92.
                    float sin = (float) Math.sin(6.283185307179586d * (z ? (uptimeMillis % 32) / 32.0f : 0.0f));
                    float f24 = z ? (sin * 0.03f) + 1.06f : 0.92f;
                    float f25 = z ? ((1 + sin) * (min3 * 0.03f)) / 2 : 0.0f;
                    float f26 = min3 * f24;
                    float f27 = f26 / 2;
                    RectF rectF2 = new RectF(centerX - f27, (f23 - f27) - f25, centerX + f27, (f27 + f23) - f25);
                    Paint paint4 = PaintHelper.antiAliasPaint;
                    paint4.setColor(z5 ? ThemePalette.textColor : -16777216);
                    paint4.setAlpha(z ? 45 : 28);
                    // The shadow oval stays at a fixed offset below the icon centre and ignores
                    // the lift f25. It is darker when the cell is selected (alpha 45 against 28).
                    canvas.drawOval(new RectF(centerX - (0.32f * f26), (0.4f * f26) + f23, (0.32f * f26) + centerX, (0.49f * f26) + f23), paint4);
                    Paint paint5 = PaintHelper.filterPaint;
                    ColorMatrixColorFilter filter;
                    if (z5) {
                        // Tint filter is cached per text/background color pair
                        long key = ((long) ThemePalette.textColor << 32) | (ThemePalette.backgroundColor & 0xffffffffL);
                        filter = PaintHelper.grayFilter;
                        if (filter == null || key != PaintHelper.lastUpdate) {
                            int textColor = ThemePalette.textColor;
                            int backgroundColor = ThemePalette.backgroundColor;
                            // The 4x5 color matrix is built from one makeColorMatrix row per RGB channel, each
                            // given that channel of the text and background colors, plus a row
                            // that leaves alpha unchanged.
                            float[] values = ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(
                                    PaintHelper.makeColorMatrix(textColor >> 16 & 0xff, backgroundColor >> 16 & 0xff),
                                    PaintHelper.makeColorMatrix(textColor >> 8 & 0xff, backgroundColor >> 8 & 0xff)),
                                    PaintHelper.makeColorMatrix(textColor & 0xff, backgroundColor & 0xff)),
                                    new float[]{0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
                            ColorMatrix matrix = new ColorMatrix(values);
                            PaintHelper.lastUpdate = key;
                            filter = PaintHelper.grayFilter = new ColorMatrixColorFilter(matrix);
                        }
                    } else {
                        filter = null;
                    }
                    // filterPaint is shared, so the filter is set on every draw, including null
                    // for style 9. This clears a tint left by an earlier style-10 cell.
                    paint5.setColorFilter(filter);
                    // save and restore bracket the wobble rotation of up to ±1.5 degrees about the
                    // icon centre, so it does not carry into later cells.
                    canvas.save();
                    if (z) {
                        canvas.rotate(sin * 1.5f, centerX, f23);
                    }
                    canvas.drawBitmap(bitmap2, null, rectF2, paint5);
                    canvas.restore();
                    drawn = true;
                }
            }
            if (!drawn) {
                // Orders of 100 and above are remapped through IconStyles.iconSizes. Order 102
                // reads iconSizes[2], and any index past the end of the table falls back to 8.
                if (order >= 100) {
                    int i7 = order - 100;
                    order = (i7 < 0 || i7 >= IconStyles.iconSizes.length) ? 8 : IconStyles.iconSizes[i7];
                }
                // Each style passes a different mix of animation frame, filled-selection flag,
                // selection flag, variant number and asset folder to the same renderer. Style 1
                // always passes frame 0, so its icons never animate.
                switch (iconStyle3) {
                    case 1:
                        AnimIcons.drawIcon(canvas, order, 0, centerX, f23, 1.12f * min3, z4, false, 0, null, 768);
                        break;
                    case 5:
                        AnimIcons.drawIcon(canvas, order, uptimeMillis, centerX, f23, 1.12f * min3, z4, z, 0, null, 768);
                        break;
                    case 6:
                        AnimIcons.drawIcon(canvas, order, uptimeMillis, centerX, f23, 1.12f * min3, false, z, 1, null, 512);
                        break;
                    case 7:
                        AnimIcons.drawIcon(canvas, order, uptimeMillis, centerX, f23, 1.12f * min3, false, z, 2, null, 512);
                        break;
                    case 8:
                        AnimIcons.drawIcon(canvas, order, uptimeMillis, centerX, f23, 1.12f * min3, false, z, 3, null, 512);
                        break;
                    case 9:
                    case 10:
                        AnimIcons.drawIcon(canvas, order, uptimeMillis, centerX, f23, 1.12f * min3, false, z, 2, null, 512);
                        break;
                    case 11:
                        AnimIcons.drawIcon(canvas, order, uptimeMillis, centerX, f23, 1.12f * min3, z4, z, 0, "scenes", 256);
                        break;
                    case 2:
                    default:
                        // The built-in tile is a rounded square in a palette color picked by order
                        // modulo the palette length. It has a drop shadow offset down by 4% of the
                        // tile size and a white glyph chosen by order modulo 9, and it is slightly
                        // larger when the cell is filled-selected.
                        float f28 = min3 * (z4 ? 0.86f : 0.78f);
                        int[] iArr = ThemePalette.sunColors;
                        int i8 = iArr[order % iArr.length];
                        float f29 = f28 / 2;
                        RectF rectF3 = new RectF(centerX - f29, f23 - f29, centerX + f29, f23 + f29);
                        // IconStyles.antiAliasPaint is shared. The shader is cleared before and
                        // after the gradient, and the color is reset to white after each colored
                        // glyph part, so the next cell starts from a known paint.
                        Paint paint6 = IconStyles.antiAliasPaint;
                        paint6.setShader(null);
                        paint6.setColor(570425344);
                        float f12 = f28 * 0.04f;
                        canvas.drawRoundRect(new RectF(rectF3.left, rectF3.top + f12, rectF3.right, rectF3.bottom + f12), f28 * 0.24f, f28 * 0.24f, paint6);
                        paint6.setColor(-1);
                        float f30 = rectF3.top;
                        float f31 = rectF3.bottom;
                        // A vertical gradient from the tile color blended 20% toward one fixed
                        // color at the top to 10% toward another at the bottom.
                        paint6.setShader(new LinearGradient(0.0f, f30, 0.0f, f31, ThemePalette.blendColor(i8, -1, 0.2f), ThemePalette.blendColor(i8, -16777216, 0.1f), Shader.TileMode.CLAMP));
                        canvas.drawRoundRect(rectF3, f28 * 0.24f, f28 * 0.24f, paint6);
                        paint6.setShader(null);
                        paint6.setColor(-1);
                        // paint7 copies the white fill paint into a rounded stroke 7% of the tile
                        // wide; several glyphs derive thinner colored stroke paints from it.
                        Paint paint7 = new Paint(paint6);
                        paint7.setStyle(Paint.Style.STROKE);
                        paint7.setStrokeWidth(f28 * 0.07f);
                        paint7.setStrokeCap(Paint.Cap.ROUND);
                        paint7.setStrokeJoin(Paint.Join.ROUND);
                        // Glyph coordinates are fractions of the tile size f28, measured from its
                        // top-left corner, so every glyph scales with the tile.
                        switch (order % 9) {
                            case 0:
                                canvas.drawRoundRect(new RectF(rectF3.left + (0.2f * f28), rectF3.top + (0.3f * f28), rectF3.left + (0.8f * f28), rectF3.top + (0.7f * f28)), f28 * 0.05f, f28 * 0.05f, paint6);
                                Paint paint8 = new Paint(paint7);
                                paint8.setColor(i8);
                                paint8.setStrokeWidth(f28 * 0.05f);
                                Path path = new Path();
                                path.moveTo(rectF3.left + (0.22f * f28), rectF3.top + (0.33f * f28));
                                path.lineTo(rectF3.left + (0.5f * f28), rectF3.top + (0.53f * f28));
                                path.lineTo(rectF3.left + (0.78f * f28), rectF3.top + (f28 * 0.33f));
                                canvas.drawPath(path, paint8);
                                break;
                            case 1:
                                canvas.drawCircle(rectF3.left + (0.5f * f28), rectF3.top + (0.38f * f28), f28 * 0.13f, paint6);
                                canvas.drawArc(new RectF(rectF3.left + (0.26f * f28), rectF3.top + (0.56f * f28), rectF3.left + (0.74f * f28), rectF3.top + (f28 * 0.98f)), 180.0f, 180.0f, true, paint6);
                                break;
                            case 2:
                                Path path2 = new Path();
                                path2.moveTo(rectF3.left + (0.3f * f28), rectF3.top + (0.22f * f28));
                                path2.lineTo(rectF3.left + (0.42f * f28), rectF3.top + (0.22f * f28));
                                path2.lineTo(rectF3.left + (0.46f * f28), rectF3.top + (0.36f * f28));
                                path2.lineTo(rectF3.left + (0.38f * f28), rectF3.top + (0.44f * f28));
                                path2.quadTo(rectF3.left + (0.45f * f28), rectF3.top + (0.58f * f28), rectF3.left + (0.58f * f28), rectF3.top + (0.64f * f28));
                                path2.lineTo(rectF3.left + (0.66f * f28), rectF3.top + (0.55f * f28));
                                path2.lineTo(rectF3.left + (0.79f * f28), rectF3.top + (0.6f * f28));
                                path2.lineTo(rectF3.left + (0.79f * f28), rectF3.top + (0.72f * f28));
                                path2.quadTo(rectF3.left + (0.7f * f28), rectF3.top + (0.8f * f28), rectF3.left + (0.58f * f28), rectF3.top + (0.76f * f28));
                                path2.quadTo(rectF3.left + (0.3f * f28), rectF3.top + (0.66f * f28), rectF3.left + (0.23f * f28), rectF3.top + (0.4f * f28));
                                path2.quadTo(rectF3.left + (0.22f * f28), rectF3.top + (0.28f * f28), rectF3.left + (0.3f * f28), rectF3.top + (0.22f * f28));
                                path2.close();
                                canvas.drawPath(path2, paint6);
                                break;
                            case 3:
                                Path path3 = new Path();
                                path3.moveTo(rectF3.left + (0.5f * f28), rectF3.top + (0.2f * f28));
                                path3.cubicTo(rectF3.left + (f28 * 0.7f), rectF3.top + (0.2f * f28), rectF3.left + (f28 * 0.7f), rectF3.top + (0.45f * f28), rectF3.left + (0.72f * f28), rectF3.top + (0.6f * f28));
                                path3.lineTo(rectF3.left + (0.8f * f28), rectF3.top + (0.7f * f28));
                                path3.lineTo(rectF3.left + (0.2f * f28), rectF3.top + (0.7f * f28));
                                path3.lineTo(rectF3.left + (0.28f * f28), rectF3.top + (0.6f * f28));
                                path3.cubicTo(rectF3.left + (0.3f * f28), rectF3.top + (0.45f * f28), rectF3.left + (0.3f * f28), rectF3.top + (0.2f * f28), rectF3.left + (0.5f * f28), rectF3.top + (0.2f * f28));
                                path3.close();
                                canvas.drawPath(path3, paint6);
                                // Uses the stroke width as the circle radius, which ties the dot
                                // size to 7% of the tile.
                                canvas.drawCircle(rectF3.left + (0.5f * f28), rectF3.top + (0.78f * f28), paint7.getStrokeWidth(), paint6);
                                break;
                            case 4:
                                float f34 = f28 * 0.27f;
                                float f35 = f28 * 0.2f;
                                Path path4 = new Path();
                                // Sixteen vertices 22.5 degrees apart alternate between an outer
                                // radius of 27% and an inner radius of 20% of the tile to form a
                                // toothed ring. A circle in the tile color is then drawn over its
                                // middle.
                                for (int i9 = 0; i9 < 16; i9++) {
                                    double d = (i9 * 6.283185307179586d) / 16;
                                    float f36 = i9 % 2 == 0 ? f34 : f35;
                                    float cos = rectF3.left + (0.5f * f28) + ((float) (Math.cos(d) * f36));
                                    float sin2 = rectF3.top + (0.5f * f28) + ((float) (Math.sin(d) * f36));
                                    if (i9 == 0) {
                                        path4.moveTo(cos, sin2);
                                    } else {
                                        path4.lineTo(cos, sin2);
                                    }
                                }
                                path4.close();
                                canvas.drawPath(path4, paint6);
                                paint6.setColor(i8);
                                canvas.drawCircle(rectF3.left + (0.5f * f28), rectF3.top + (0.5f * f28), f28 * 0.09f, paint6);
                                paint6.setColor(-1);
                                break;
                            case 5:
                                canvas.drawCircle(rectF3.left + (0.3f * f28), rectF3.top + (0.27f * f28), f28 * 0.09f, paint6);
                                canvas.drawCircle(rectF3.left + (0.7f * f28), rectF3.top + (0.27f * f28), f28 * 0.09f, paint6);
                                canvas.drawCircle(rectF3.left + (0.5f * f28), rectF3.top + (0.53f * f28), f28 * 0.25f, paint6);
                                Paint paint9 = new Paint(paint7);
                                paint9.setColor(i8);
                                paint9.setStrokeWidth(f28 * 0.05f);
                                canvas.drawLine(rectF3.left + (0.5f * f28), rectF3.top + (0.53f * f28), rectF3.left + (f28 * 0.5f), rectF3.top + (f28 * 0.38f), paint9);
                                canvas.drawLine(rectF3.left + (0.5f * f28), rectF3.top + (0.53f * f28), rectF3.left + (f28 * 0.62f), rectF3.top + (f28 * 0.6f), paint9);
                                break;
                            case 6:
                                canvas.drawRoundRect(new RectF(rectF3.left + (0.22f * f28), rectF3.top + (0.26f * f28), rectF3.left + (0.78f * f28), rectF3.top + (0.78f * f28)), f28 * 0.06f, f28 * 0.06f, paint6);
                                paint6.setColor(i8);
                                canvas.drawRect(rectF3.left + (0.22f * f28), rectF3.top + (0.38f * f28), rectF3.left + (0.78f * f28), rectF3.top + (0.42f * f28), paint6);
                                for (int i10 = 0; i10 < 3; i10++) {
                                    for (int i11 = 0; i11 < 4; i11++) {
                                        canvas.drawRect(rectF3.left + ((0.28f + (0.13f * i11)) * f28), rectF3.top + ((0.48f + (0.1f * i10)) * f28), rectF3.left + ((0.35f + (0.13f * i11)) * f28), rectF3.top + ((0.54f + (0.1f * i10)) * f28), paint6);
                                    }
                                }
                                paint6.setColor(-1);
                                canvas.drawRoundRect(new RectF(rectF3.left + (0.32f * f28), rectF3.top + (0.18f * f28), rectF3.left + (0.38f * f28), rectF3.top + (0.32f * f28)), f28 * 0.03f, f28 * 0.03f, paint6);
                                canvas.drawRoundRect(new RectF(rectF3.left + (0.62f * f28), rectF3.top + (0.18f * f28), rectF3.left + (0.68f * f28), rectF3.top + (0.32f * f28)), f28 * 0.03f, f28 * 0.03f, paint6);
                                break;
                            case 7:
                                canvas.drawRoundRect(new RectF(rectF3.left + (0.16f * f28), rectF3.top + (0.36f * f28), rectF3.left + (0.84f * f28), rectF3.top + (0.68f * f28)), f28 * 0.16f, f28 * 0.16f, paint6);
                                paint6.setColor(i8);
                                canvas.drawRect(rectF3.left + (0.26f * f28), rectF3.top + (0.49f * f28), rectF3.left + (0.42f * f28), rectF3.top + (0.55f * f28), paint6);
                                canvas.drawRect(rectF3.left + (0.31f * f28), rectF3.top + (0.44f * f28), rectF3.left + (0.37f * f28), rectF3.top + (0.6f * f28), paint6);
                                // f12, the shadow offset, also serves as the radius here (4% of
                                // the tile).
                                canvas.drawCircle(rectF3.left + (0.62f * f28), rectF3.top + (0.55f * f28), f12, paint6);
                                canvas.drawCircle(rectF3.left + (0.72f * f28), rectF3.top + (0.47f * f28), f12, paint6);
                                paint6.setColor(-1);
                                break;
                            default:
                                // The glyph for remainder 8 is a 2 by 2 grid of rounded squares,
                                // each 24% of the tile wide, placed 28% apart.
                                for (int i12 = 0; i12 < 2; i12++) {
                                    for (int i13 = 0; i13 < 2; i13++) {
                                        canvas.drawRoundRect(new RectF(rectF3.left + ((0.24f + (0.28f * i13)) * f28), rectF3.top + ((0.24f + (0.28f * i12)) * f28), rectF3.left + ((0.48f + (0.28f * i13)) * f28), rectF3.top + ((0.48f + (0.28f * i12)) * f28)), 0.06f * f28, 0.06f * f28, paint6);
                                    }
                                }
                                break;
                        }
                        break;
                }
            }
            if (z3) {
                // Caption text uses the background color on a filled selection and the text color
                // otherwise. The available width leaves three spacing units of margin on each
                // side.
                Paint menuTitleTextPaint = ThemePalette.createTextPaint(textMetrics.mediumTextSize, z4 ? ThemePalette.backgroundColor : ThemePalette.textColor, Paint.Align.CENTER);
                float f37 = f6 - (6.0f * f3);
                String translate2 = Translator.translate(menuItem3.title);
                // Ellipsize captions wider than the cell
                if (!(menuTitleTextPaint.measureText(translate2) <= f37)) {
                    // breakText counts how many leading characters fit in the width left after the
                    // ellipsis; Math.max keeps the count from going negative before substring.
                    int breakText = Math.max(menuTitleTextPaint.breakText(translate2, true, f37 - menuTitleTextPaint.measureText("…"), null), 0);
                    translate2 = translate2.substring(0, breakText) + "…";
                }
                // The caption baseline sits 3.5 spacing units above the cell's bottom edge, inside
                // the band reserved by f21.
                canvas.drawText(translate2, centerX, (f10 + min) - (3.5f * f3), menuTitleTextPaint);
            }
            // The ordinal sits in the top-left corner and matches the 1 to 9 keys handled in
            // onKey. subPaint is shared, so its color is set back to the text color afterwards.
            Paint paint10 = textMetrics.subPaint;
            paint10.setColor(z4 ? ThemePalette.backgroundColor : ThemePalette.textColor);
            paint10.setTextAlign(Paint.Align.LEFT);
            String valueOf = String.valueOf(i3 + 1);
            float f38 = f3 * 4;
            canvas.drawText(valueOf, f9 + f38, f10 + f38 + textMetrics.mediumTextSize, paint10);
            paint10.setColor(ThemePalette.textColor);
            i3++;
        }
    }

    /**
     * Moves the selection with wrap-around and launches entries by digit. On the top-level menu, a
     * STAR pressed within 1800 ms of TelephonyMediaUtils.menuOpenedMillis locks the keypad instead. Unhandled keys,
     * and every key on an empty list, go to the base handler.
     */
    @Override
    public final boolean onKey(KeyCode keyCode, boolean z) {
        // A quick STAR after the previous key locks the keypad on the main menu
        if (this.groupId == null && keyCode == KeyCode.STAR && System.currentTimeMillis() - TelephonyMediaUtils.menuOpenedMillis < 1800) {
            // Locking also clears the unlock timer and returns the host to its idle screen before
            // the toast is shown.
            TelephonyMediaUtils.keypadLocked = true;
            TelephonyMediaUtils.unlockKeyMillis = 0L;
            this.host.resetToIdle();
            MainActivity.showToast(this.host, "Клавиатура заблокирована", 1200L, 4);
            return true;
        }
        int size = ((List) this.items).size();
        if (size == 0) {
            return super.onKey(keyCode, z);
        }
        if (keyCode == KeyCode.LEFT) {
            // Adding size before the modulo keeps the result non-negative: index 0 of 7 entries
            // becomes 6.
            this.selectedIndex = (this.selectedIndex - 1 + size) % size;
        } else if (keyCode == KeyCode.RIGHT) {
            this.selectedIndex = (this.selectedIndex + 1) % size;
        } else if (keyCode == KeyCode.UP) {
            // Java's % can return a negative value, so size is added; the final %= size below
            // brings the result back into range. With 7 entries, index 1 gives (1 - 3) % 7 + 7 =
            // 5, and index 5 gives (5 - 3) % 7 + 7 = 9, which becomes 2.
            this.selectedIndex = ((this.selectedIndex - this.columns) % size) + size;
        } else if (keyCode == KeyCode.DOWN) {
            // This can run past the end; the shared %= size below wraps it, so index 5 of 7
            // becomes 8 % 7 = 1.
            this.selectedIndex += this.columns;
        } else {
            // Only digits 1 to min(size, 9) select an entry, and only while z is false. Digit 4
            // selects index 3 and runs its callback at once, without a refresh.
            int min = Math.min(size, 9);
            int digit = keyCode.digit();
            if (1 > digit || digit >= min + 1 || z) {
                return super.onKey(keyCode, z);
            }
            this.selectedIndex = keyCode.digit() - 1;
            ((MainMenuSection) ((List) this.items).get(this.selectedIndex)).callback.invoke(this.host);
            return true;
        }
        // Runs after every arrow key, so all four directions end in range before the redraw.
        this.selectedIndex %= size;
        refresh();
        return true;
    }

    @Override
    public final void onResume() {
        // Reloads the list, then clamps the selection to the last entry, or to 0 for an empty
        // list.
        this.items = Sections.sectionsFor(this.groupId);
        if (this.selectedIndex >= ((List) this.items).size()) {
            this.selectedIndex = Math.max(0, ((List) this.items).size() - 1);
        }
        // Removing before posting leaves only one pending copy of the refresh task, however often
        // the page resumes.
        this.host.handler.removeCallbacks(this.refreshTask);
        MainActivity mainActivity = this.host;
        mainActivity.handler.post(this.refreshTask);
    }

    @Override
    public final void onAction() {
        // getOrNull makes this do nothing on an empty group or an index past the end of the list.
        MainMenuSection menuItem3 = (MainMenuSection) CollectionsKt.getOrNull((List) this.items, this.selectedIndex);
        if (menuItem3 != null) {
            menuItem3.callback.invoke(this.host);
        }
    }
}
