/*
 * An immutable record of a package, its label and a timestamp; SortOrder kind 0 puts larger
 * timestamps first.
 */
package app.actions;

public final class AppEntry {
    public final String pkg;
    public final String label;
    public final long timestamp;

    public AppEntry(String pkg, String label, long timestamp) {
        this.pkg = pkg;
        this.label = label;
        this.timestamp = timestamp;
    }
}
