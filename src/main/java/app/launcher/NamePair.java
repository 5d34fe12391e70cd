/*
 * Immutable pair whose constructor stores first as name and second as value.
 */
package app.launcher;

public final class NamePair {
    public final String name;
    public final String value;

    public NamePair(String first, String second) {
        this.name = first;
        this.value = second;
    }
}
