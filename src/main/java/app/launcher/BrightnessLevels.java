/*
 * Holds the screen-timeout choices with their labels and a five-step brightness scale, and maps
 * the current system brightness onto that scale.
 */
package app.launcher;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import java.util.Iterator;
import java.util.List;

public abstract class BrightnessLevels {
    public static final List TIMEOUT_MILLIS;
    public static final List TIMEOUT_LABELS;
    public static final List BRIGHTNESS_LEVELS;

    /**
     * Returns 0 in automatic mode, else a 1-based step: the first level not below the brightness,
     * or 5 when the brightness exceeds every level. For example, 128 passes 20, 60 and 110 and
     * stops at 170 (index 3), so the result is 4. 128 is also the value used when the setting is
     * missing.
     */
    public static final int getBrightnessLevel(Context ctx) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ctx, "ctx");
        ContentResolver contentResolver = ctx.getContentResolver();
        if (Settings.System.getInt(contentResolver, "screen_brightness_mode", 0) == 1) {
            return 0;
        }
        int i2 = Settings.System.getInt(contentResolver, "screen_brightness", 128);
        // Index of the first level not below the current brightness, or -1 if there is none.
        int i3 = 0;
        Iterator it = BRIGHTNESS_LEVELS.iterator();
        while (true) {
            if (!it.hasNext()) {
                i3 = -1;
                break;
            } else if (i2 > ((Number) it.next()).intValue()) {
                i3++;
            } else {
                break;
            }
        }
        if (i3 < 0) {
            return 5;
        }
        return i3 + 1;
    }

    static {
        // TIMEOUT_MILLIS and TIMEOUT_LABELS pair up by index, so they must keep the same length
        // and order.
        List R = kotlin.collections.CollectionsKt.listOf(new Integer[]{15000, 30000, 60000, 120000, 300000});
        TIMEOUT_MILLIS = R;
        TIMEOUT_LABELS = kotlin.collections.CollectionsKt.listOf(new String[]{"15 с", "30 с", "1 мин", "2 мин", "5 мин"});
        BRIGHTNESS_LEVELS = kotlin.collections.CollectionsKt.listOf(new Integer[]{20, 60, 110, 170, 255});
    }
}
