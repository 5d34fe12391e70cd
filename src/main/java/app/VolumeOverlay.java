/*
 * Content of the volume or profile overlay (MainActivity.showVolumeOverlay): a label, the level out
 * of max, and a text that replaces the "level/max" meter when set; the constructor takes the ints
 * before the strings.
 */
package app;

import kotlin.jvm.internal.Intrinsics;

public final class VolumeOverlay {
    public final String label;
    public final int level;
    public final int max;
    public final String text;

    public VolumeOverlay(int level, int max, String label, String text) {
        Intrinsics.checkNotNullParameter(label, "label");
        this.label = label;
        this.level = level;
        this.max = max;
        this.text = text;
    }
}
