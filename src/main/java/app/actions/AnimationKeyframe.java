/*
 * Holds the values of one keyframe in public final fields that the constructor sets once; the
 * class has no behaviour, so users read the fields directly.
 */
package app.actions;

import java.util.List;

public final class AnimationKeyframe {
    public final String name;
    public final char mark;
    public final double startValue;
    public final double endValue;
    public final double[] xs;
    public final double[] ys;
    public final String easing;
    public final int startFrame;
    public final int endFrame;
    public final List items;
    public final int width;
    public final int height;

    /**
     * Arguments are stored as given: the xs and ys arrays and the items list are kept by
     * reference, and ease goes to the easing field.
     */
    public AnimationKeyframe(String name, char mark, double startValue, double endValue, double[] xs, double[] ys, String ease, int startFrame, int endFrame, List items, int width, int height) {
        this.name = name;
        this.mark = mark;
        this.startValue = startValue;
        this.endValue = endValue;
        this.xs = xs;
        this.ys = ys;
        this.easing = ease;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.items = items;
        this.width = width;
        this.height = height;
    }
}
