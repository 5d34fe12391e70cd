/*
 * The equalizer as the device reports it, fixed at construction: band count, centre frequencies
 * (Hz), minimum and maximum band level (millibels), preset names and whether a bass column exists;
 * the array and the list are kept as the caller passed them.
 */
package app.launcher;

import java.util.ArrayList;

public final class EqualizerState {
    public final ArrayList presets;
    public final int maxLevel;
    public final int minLevel;
    public final int[] frequencies;
    public final int bandCount;
    public final boolean hasBass;

    /**
     * Arguments come in a different order from the fields: minLevel comes before maxLevel, and
     * presets comes last but one.
     */
    public EqualizerState(int bandCount, int[] frequencies, int minLevel, int maxLevel, ArrayList presets, boolean hasBass) {
        this.bandCount = bandCount;
        this.frequencies = frequencies;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.presets = presets;
        this.hasBass = hasBass;
    }
}
