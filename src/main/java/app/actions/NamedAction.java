/*
 * A label paired with a primary and a secondary single-argument callback; the name must not be
 * null, while either action may be null.
 */
package app.actions;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class NamedAction {
    public final String name;
    public final Function1 primaryAction;
    public final Function1 secondaryAction;

    public NamedAction(String name, Function1 primaryAction, Function1 secondaryAction) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.primaryAction = primaryAction;
        this.secondaryAction = secondaryAction;
    }
}
