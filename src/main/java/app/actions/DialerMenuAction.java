/*
 * Deferred callback for a DialerSearchPage that first pops the top screen. Then it either places
 * the call (action 0) or, for any other code, appends 'p' to the dialed input and recomputes the
 * matches.
 */
package app.actions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DialerMenuAction implements Function0 {
    public final int action;
    public final DialerSearchPage page;

    public DialerMenuAction(DialerSearchPage dialerSearchPage, int i) {
        this.action = i;
        this.page = dialerSearchPage;
    }

    @Override
    public final Object invoke() {
        DialerSearchPage dialerSearchPage = this.page;
        switch (this.action) {
            case 0:
                dialerSearchPage.host.popScreen();
                dialerSearchPage.dial();
                return Unit.INSTANCE;
            default:
                dialerSearchPage.host.popScreen();
                dialerSearchPage.input.append('p');
                dialerSearchPage.updateMatches();
                return Unit.INSTANCE;
        }
    }
}
