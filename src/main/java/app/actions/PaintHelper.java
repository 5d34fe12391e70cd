/*
 * Shared drawing state: static paints, a cache, and a builder for grayscale colour-matrix rows.
 * Paint flag 3 enables anti-aliasing and bitmap filtering, while flag 1 enables anti-aliasing
 * only.
 */
package app.actions;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.util.HashMap;

public abstract class PaintHelper {
    public static long lastUpdate;
    public static ColorMatrixColorFilter grayFilter;
    public static final HashMap cache = new HashMap<>();
    public static final Paint filterPaint = new Paint(3);
    public static final Paint antiAliasPaint = new Paint(1);

    /** One grayscale colour-matrix row mapping luminance into [blackLevel, whiteLevel]. */
    public static final float[] makeColorMatrix(int blackLevel, int whiteLevel) {
        // Example: blackLevel 0 and whiteLevel 255 give contrast 1 and the row {0.40365, 0.79245,
        // 0.1539, 0, -40}; a narrower range scales the weights and the offset's -40 term together.
        float contrast = (whiteLevel - blackLevel) / 255.0f;
        return new float[]{0.40365f * contrast, 0.79245f * contrast, 0.1539f * contrast, 0.0f, blackLevel - 40.0f * contrast};
    }
}
