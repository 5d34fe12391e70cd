/*
 * Lookup table from Paint.Align ordinal to a small case number: CENTER gives 1, RIGHT gives 2, and
 * LEFT or any other constant keeps 0.
 */
package app.launcher;

import android.graphics.Paint;

public abstract class AlignSwitchMap {
    public static final int[] $SwitchMap$android$graphics$Paint$Align;

    static {
        int[] map = new int[Paint.Align.values().length];
        // NoSuchFieldError is swallowed so that a missing constant leaves its slot at 0 instead of
        // failing class setup.
        try {
            map[Paint.Align.CENTER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[Paint.Align.RIGHT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$android$graphics$Paint$Align = map;
    }
}
