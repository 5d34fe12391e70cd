/*
 * Immutable holder of an int code, a name and a message, set once by the constructor.
 */
package app.launcher;

public final class ItemInfo {
    public final int code;
    public final String name;
    public final String message;

    public ItemInfo(int code, String name, String message) {
        this.code = code;
        this.name = name;
        this.message = message;
    }
}
