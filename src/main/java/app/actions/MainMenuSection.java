/*
 * Immutable holder for one menu entry: an id, a title, an order, options, a checked flag and a
 * Function1 callback.
 */
package app.actions;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class MainMenuSection {
    public final String itemId;
    public final String title;
    public final int order;
    public final String[] options;
    public final boolean checked;
    public final Function1 callback;

    public MainMenuSection(String id, String title, int order, String[] options, boolean checked, Function1 callback) {
        // Only id is checked for null; title, options and callback may be null.
        Intrinsics.checkNotNullParameter(id, "id");
        this.itemId = id;
        this.title = title;
        this.order = order;
        this.options = options;
        this.checked = checked;
        this.callback = callback;
    }
}
