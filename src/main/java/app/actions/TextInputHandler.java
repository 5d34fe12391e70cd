/*
 * Receives a string from an entry or picker screen and passes it to SpeedDialScreen.blockNumber.
 * Kind 0 forwards it unchanged; any other kind closes the menu first and cleans the text.
 */
package app.actions;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class TextInputHandler implements Function1 {
    public final int kind;
    public final SpeedDialScreen owner;

    public TextInputHandler(SpeedDialScreen screen, int i) {
        this.kind = i;
        this.owner = screen;
    }

    @Override
    public final Object invoke(Object p) {
        int i = this.kind;
        String userInput = (String) p;
        switch (i) {
            case 0: {
                SpeedDialScreen screen = this.owner;
                Intrinsics.checkNotNullParameter(userInput, "it");
                screen.blockNumber(userInput);
                return Unit.INSTANCE;
            }
            default: {
                SpeedDialScreen screen = this.owner;
                Intrinsics.checkNotNullParameter(userInput, "t");
                screen.host.popScreen();
                // Input that is empty or only whitespace is ignored. Otherwise surrounding
                // whitespace is removed, so "  123 " is blocked as "123".
                if (!StringsKt.isBlank(userInput)) {
                    screen.blockNumber(StringsKt.trim((CharSequence) userInput).toString());
                }
                return Unit.INSTANCE;
            }
        }
    }
}
