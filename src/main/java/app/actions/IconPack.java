/*
 * One parsed icon pack (AnimIcons.parseIcons): the icon size and the default fps with fixed
 * defaults, the named sprites and the animated icons by number, both starting empty, the ghost
 * opacity of the previous frame, and a ten-slot palette filled in the constructor.
 */
package app.actions;

import java.util.HashMap;

public final class IconPack {
    public int width = 36;
    public int height = 26;
    public int fps = 20;
    public final HashMap sprites = new HashMap();
    public final HashMap icons = new HashMap();
    public final int[] palette;
    /**
     * Never assigned here, so it stays 0.0 until a caller sets it.
     */
    public double ghost;

    public IconPack() {
        int[] defaultColors = new int[10];
        // every slot starts as opaque dark gray (0xFF202020)
        for (int i = 0; i < 10; i++) {
            defaultColors[i] = -14671840;
        }
        this.palette = defaultColors;
    }
}
