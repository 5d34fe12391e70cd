/*
 * Immutable key range holding first, last and a fallback stored as code; enabled is always false.
 */
package app.launcher;

public final class KeyRange {
    public final int first;
    public final int last;
    public final int code;
    public final boolean enabled;

    public KeyRange(String prefKey, int first, int last, int fallback) {
        this.first = first;
        this.last = last;
        this.code = fallback;
        this.enabled = false;
    }
}
