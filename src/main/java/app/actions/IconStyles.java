/*
 * Holds icon-style settings and a shared anti-aliased paint, and resolves the stored icon style.
 * getIconStyle reads the "icon_style" preference and accepts only ids listed in styleIds, so
 * callers always receive a supported style.
 */
package app.actions;

import android.content.SharedPreferences;
import android.graphics.Paint;

import app.launcher.AppPrefs;

import kotlin.collections.CollectionsKt;

public abstract class IconStyles {
    /**
     * The accepted style ids; 5 is both the preference default and the fallback in getIconStyle.
     */
    public static final int[] styleIds = {5, 11, 6, 7, 8, 9, 10};
    public static final int[] iconSizes = {8, 9, 1, 7, 8, 6, 5, 4};
    /**
     * Created once in the static block and shared by every user of this class.
     */
    public static final Paint antiAliasPaint;

    static {
        CollectionsKt.listOf(new String[]{"ЧБ анимированные", "ЧБ сценки анимированные", "ЧБ объёмные анимированные", "Цветные анимированные", "Цветные объёмные анимированные", "S60 объёмные", "S60 в тонах экрана"});
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        antiAliasPaint = paint;
    }

    public static int getIconStyle() {
        SharedPreferences preferences = AppPrefs.getPrefs();
        int style = preferences.getInt("icon_style", 5);
        // Unknown stored styles fall back to the default one
        for (int i = 0; i < styleIds.length; i++) {
            if (style == styleIds[i]) {
                return style;
            }
        }
        // Reached for any stored value outside styleIds, including a preference written by a
        // different setup.
        return 5;
    }
}
