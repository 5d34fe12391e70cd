/*
 * Draws a low-resolution sky above a given y position and supplies weather values for it.
 * drawPixelSky keeps one cell grid and one bitmap in static fields. It lets a callback fill the
 * grid with colour indices, turns them into theme colours and scales the bitmap onto the canvas
 * without smoothing. The other methods read the weather sample held by AppController and the app
 * preferences.
 */
package app.launcher;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import java.util.List;

public abstract class SkyRenderer {

    public static final Paint bitmapPaint;

    public static CellGrid cachedBuffer;

    public static Bitmap cachedBitmap;

    public static int[] pixelBuffer = new int[0];

    /**
     * Ten sky choices; getWallpaperIndex returns a position in this list.
     */
    public static final List<String> skyNames = CollectionsKt.listOf(new String[]{"Нет", "Горы", "Город", "Море", "Пустыня", "Космос", "Маяк", "Лес", "Облака", "Деревня"});

    public static final void drawPixelSky(Canvas  canvas, TextMetrics metrics, float startY, Function1 onRender) {
        // Each cell covers pixelSize screen pixels; the width rounds up and the height rounds
        // down. Example: width 481, spacing 4 and startY 300 give a grid of 121 by 75.
        int pixelSize = Math.max(1, Math.round(metrics.spacing));
        int width = ((metrics.width + pixelSize) - 1) / pixelSize;
        int height = (int) ((startY - ((float) 0)) / ((float) pixelSize));
        // With fewer than 20 rows nothing is drawn and onRender is not called.
        if(height < 20)
            return;
        // The grid and bitmap are reused while the size stays the same
        CellGrid buffer = SkyRenderer.cachedBuffer;
        if(buffer == null || buffer.width != width || buffer.height != height) {
            CellGrid next = new CellGrid(width, height);
            buffer = next;
            SkyRenderer.cachedBuffer = next;
        }
        CellGrid buffer1 = buffer;
        // The callback gets the reused grid, so any cells it leaves alone keep the previous
        // frame's values.
        onRender.invoke(buffer1);
        Bitmap renderBitmap = SkyRenderer.cachedBitmap;
        Bitmap bitmap = null;
        if(renderBitmap != null) {
            // A size mismatch leaves bitmap null, so a new bitmap and a matching pixelBuffer are
            // made together. This keeps pixelBuffer's length equal to width times height.
            if (renderBitmap.getWidth() != width || renderBitmap.getHeight() != height)
                renderBitmap = null;
            bitmap = renderBitmap;
        }
        if(bitmap == null) {
            Bitmap bitmap1 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            SkyRenderer.cachedBitmap = bitmap1;
            bitmap = bitmap1;
            SkyRenderer.pixelBuffer = new int[width * height];
            Intrinsics.checkNotNullExpressionValue(bitmap1, "also(...)");
        }
        Bitmap renderBm = bitmap;
        // Cell values 0 to 3 pick transparent, background, accent or text colour; any other value
        // throws an index exception.
        int[] colors = new int[]{0, ThemePalette.backgroundColor, ThemePalette.accentColor, ThemePalette.textColor};
        int i = 0;
        int length = SkyRenderer.pixelBuffer.length;
        while(i < length) {
            SkyRenderer.pixelBuffer[i] = colors[buffer1.cells[i]];
            i++;
        }
        renderBm.setPixels(SkyRenderer.pixelBuffer, 0, width, 0, 0, width, height);
        // The bitmap's bottom edge sits at startY and it is scaled up by pixelSize. With 75 rows
        // of 4 pixels and startY 300 the top is at 0. The right edge may overshoot metrics.width
        // by up to pixelSize minus 1.
        canvas.drawBitmap(renderBm, null, new RectF(0.0f, startY - ((float) (height * pixelSize)), (float) (width * pixelSize), (float) startY), SkyRenderer.bitmapPaint);
    }

    public static final WeatherReading buildWeatherInfo(long timestamp) {
        WeatherReading weatherReading;
        if(isWeatherAvailable()) {
            Pair pair = SkyRenderer.computeSunPosition();
            float sunAngle = (Float) pair.getFirst();
            int sunDirection = (Integer) pair.getSecond();
            WeatherSample sample = AppController.getWeatherSample(AppController.INSTANCE);
            // Without a sample the condition defaults to CLEAR; the sun values come from
            // computeSunPosition.
            weatherReading = new WeatherReading(sample != null ? sample.getCondition() : SkyCondition.CLEAR, sunAngle, sunDirection, timestamp);
        } else {
            weatherReading = null;
        }
        return weatherReading;
    }

    public static final int getWallpaperIndex() {
        // A stored 0 becomes 9, the last sky, when the wx_on preference is true.
        int i = RangesKt.coerceIn(AppPrefs.getInt2(1, "wallpaper"), 0, SkyRenderer.skyNames.size() - 1);
        if (i == 0) {
            SharedPreferences p0 = AppPrefs.getPrefs();
            if (p0.getBoolean("wx_on", false)) {
                return 9;
            }
        }
        return i;
    }

    public static final boolean isNightSeason(Season season) {
        boolean winterCheck = season == Season.WINTER;
        if (!winterCheck) {
            WeatherSample sample = AppController.getWeatherSample(AppController.INSTANCE);
            // With no sample 20 is used, so only winter counts. Otherwise a temperature below 10,
            // such as 9.5, also returns true.
            boolean tempCheck = (sample != null ? sample.temperature : 20.0d) < 10.0d;
            if (!tempCheck) {
                return false;
            }
        }
        return true;
    }

    public static final Pair computeSunPosition() {
        AppController appController = AppController.INSTANCE;
        WeatherSample sample = AppController.getWeatherSample(appController);
        if(sample == null) {
            // No sample gives angle 0 and direction 1.
            return new Pair(Float.valueOf(0.0f), 1);
        } else {
            // Direction is the sign of sin(precipitation + 180 degrees). A value of 90 gives sin
            // 270 = -1, so -1. A value of 0 gives sin 180, a tiny positive double, so 1.
            int sinAz = Math.sin(Math.toRadians((double) (sample.precipitation + 180))) < 0.0d ? -1 : 1;
            return new Pair(Float.valueOf(((float) sample.windSpeed)), sinAz);
        }
    }

    public static final boolean isWeatherAvailable() {
        return AppController.isWeatherSupported() && AppController.getWeatherSample(AppController.INSTANCE) != null;
    }

    static {
        // No filtering, so the small bitmap scales up with hard pixel edges.
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        paint.setFilterBitmap(false);
        paint.setDither(false);
        bitmapPaint = paint;
    }

}
