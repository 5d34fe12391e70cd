/*
 * Immutable pair of an on/off flag and a float weight.
 */
package app.launcher;

public final class ValueFlag {
    public final boolean enabled;
    public final float weight;

    public ValueFlag(boolean enabled, float weight) {
        this.enabled = enabled;
        this.weight = weight;
    }
}
