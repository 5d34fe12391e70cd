/*
 * Adapts a two-argument callback into a pixel write: each accept call unboxes its arguments as
 * integer coordinates and sets that point to the fixed colour in the stored buffer of the given
 * width and height.
 */
package app.actions;

import lang.Unit;
import tasks.BiTask;

public final class ByteRangeAction implements BiTask {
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
    public final Object accept(Object obj, Object obj2) {
        // Both arguments must be Integer; any other type throws ClassCastException.
        int intValue = (Integer) obj;
        int intValue2 = (Integer) obj2;
        AnimIcons.setPixel(this.width, this.height, this.buffer, intValue, intValue2, this.color);
        return Unit.INSTANCE;
    }
}
