/*
 * Holds two strings set once in the constructor; neither field changes afterwards.
 */
package app.launcher;

public final class StringPair {
    public final String first;
    public final String second;

    public StringPair(String str, String str2) {
        this.first = str;
        this.second = str2;
    }
}
