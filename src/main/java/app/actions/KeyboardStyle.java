/*
 * Holds mutable keyboard layout settings: sizes with fixed defaults, two maps that start empty,
 * and a ten-slot color table filled in the constructor.
 */
package app.actions;

import java.util.HashMap;

public final class KeyboardStyle {
    public int buttonSize = 36;
    public int buttonHeight = 26;
    public int buttonSpacing = 20;
    public final HashMap bindings = new HashMap();
    public final HashMap labels = new HashMap();
    public final int[] colors;
    /**
     * Never assigned here, so it stays 0.0 until a caller sets it.
     */
    public double opacity;

    public KeyboardStyle() {
        int[] defaultColors = new int[10];
        // every slot starts as opaque dark gray (0xFF202020)
        for (int i = 0; i < 10; i++) {
            defaultColors[i] = -14671840;
        }
        this.colors = defaultColors;
    }
}
