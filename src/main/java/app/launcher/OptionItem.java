/*
 * Holds one list entry with required text and an optional subtitle, checked state, tag and click
 * action. The public constructor nulls the chosen optionals and delegates to the private one,
 * which rejects a null text.
 */
package app.launcher;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class OptionItem {
    public final Boolean checked;

    public final Object tag;
    public final String text;

    public final String subtitle;

    public final Function0 onClick;

    // Bits 2, 4, 8 and 16 of flags leave the matching optional value null
    public OptionItem(String text, String subtitle, Boolean checked, Object tag, Function0 onClick, int flags) {
        // Bit 1 has no effect; flags 0 keeps every value passed.
        this(text, (flags & 2) != 0 ? null : subtitle, (flags & 4) != 0 ? null : checked, (flags & 8) != 0 ? null : tag, (flags & 16) != 0 ? null : onClick);
    }

    private OptionItem(String text, String subtitle, Boolean checked, Object tag, Function0 onClick) {
        Intrinsics.checkNotNullParameter(text, "text");
        this.text = text;
        this.subtitle = subtitle;
        this.checked = checked;
        this.tag = tag;
        this.onClick = onClick;
    }
}
