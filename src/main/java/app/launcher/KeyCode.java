/*
 * Enumerates the handset keys. D0 to D9 must stay at ordinals 10 to 19, because digit, toChar and
 * KeyMap compute from those positions.
 */
package app.launcher;

public enum KeyCode {
    SOFT_L,
    SOFT_R,
    OK,
    UP,
    DOWN,
    LEFT,
    RIGHT,
    CALL,
    END,
    CLEAR,
    D0,
    D1,
    D2,
    D3,
    D4,
    D5,
    D6,
    D7,
    D8,
    D9,
    STAR,
    POUND;

    public static final AppController Companion = new AppController();

    public final Character toChar() {
        if (isDigit()) {
            // Adding 48 turns the digit into its ASCII character: D7 has ordinal 17 and digit 7,
            // and gives '7'.
            return Character.valueOf((char) (digit() + 48));
        }
        if (this == STAR) {
            return '*';
        }
        if (this == POUND) {
            return '#';
        }
        return null;
    }

    public final int digit() {
        int ordinal = ordinal();
        if (10 <= ordinal && ordinal < 20) {
            return ordinal() - 10;
        }
        return -1;
    }

    public final boolean isDigit() {
        return digit() >= 0;
    }
}
