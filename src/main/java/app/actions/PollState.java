/*
 * Mutable holder for a weight, a retry count, a timeout defaulting to 1000 ms, and keyframe entries.
 */
package app.actions;

import java.util.ArrayList;

public final class PollState {
    public double weight;
    public int retries;
    public int timeoutMs = 1000;
    public final ArrayList<AnimationKeyframe> entries = new ArrayList<>();

    public PollState(String name) {}
}
