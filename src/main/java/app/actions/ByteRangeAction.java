/*
 * Adapts a two-argument callback into a pixel write: each invoke call unboxes its arguments as
 * integer coordinates and sets that point to the fixed colour in the stored buffer of the given
 * width and height.
 */
package app.actions;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ByteRangeAction implements Function2 {
    public final int color;
    public final int width;
    public final int height;
    public final byte[] buffer;

    public ByteRangeAction(int color, int width, int height, byte[] buffer) {
        this.color = color;
        this.width = width;
        this.height = height;
        this.buffer = buffer;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Both arguments must be Integer; any other type throws ClassCastException.
        int intValue = (Integer) obj;
        int intValue2 = (Integer) obj2;
        AnimIcons.setPixel(this.width, this.height, this.buffer, intValue, intValue2, this.color);
        return Unit.INSTANCE;
    }
}
