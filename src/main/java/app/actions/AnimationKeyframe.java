/*
 * One keyframe of an IconAnimation, as AnimIcons.parseIcons reads it: the shape and its mark, the
 * span of the loop it shows in (start, end), the argument values it moves from and to (to is null
 * for fixed values), the easing, the repeat and blink counts, the sprite names, and the ink and
 * fill palette indices. The constructor sets the public final fields once; the class has no
 * behaviour, so users read the fields directly.
 */
package app.actions;

import java.util.List;

public final class AnimationKeyframe {
    public final String shape;
    public final char mark;
    public final double start;
    public final double end;
    public final double[] from;
    public final double[] to;
    public final String easing;
    public final int repeats;
    public final int blinks;
    public final List sprites;
    public final int ink;
    public final int fill;

    /**
     * Arguments are stored as given: the from and to arrays and the sprites list are kept by
     * reference, and ease goes to the easing field.
     */
    public AnimationKeyframe(String shape, char mark, double start, double end, double[] from, double[] to, String ease, int repeats, int blinks, List sprites, int ink, int fill) {
        this.shape = shape;
        this.mark = mark;
        this.start = start;
        this.end = end;
        this.from = from;
        this.to = to;
        this.easing = ease;
        this.repeats = repeats;
        this.blinks = blinks;
        this.sprites = sprites;
        this.ink = ink;
        this.fill = fill;
    }
}
