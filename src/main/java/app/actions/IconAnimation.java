/*
 * One animated icon of an IconPack: the time its still frame shows, its own fps (0: the pack's),
 * its loop length defaulting to 1000 ms, and its keyframes.
 */
package app.actions;

import java.util.ArrayList;

public final class IconAnimation {
    public double still;
    public int fps;
    public int loop = 1000;
    public final ArrayList<AnimationKeyframe> keyframes = new ArrayList<>();

    public IconAnimation(String name) {}
}
