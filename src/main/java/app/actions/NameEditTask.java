/*
 * Deferred screen action for a contact name held by a DialerSearchPage, chosen by step. Step 0
 * opens a text entry titled "Имя:" whose result goes to a ContactInputCallback built with the
 * current name. Any other step opens SmsComposer with that name. Both call the host's popScreen
 * before opening the new screen.
 */
package app.actions;

import com.belnovio.launcher.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class NameEditTask implements Function0 {

    public final int step;

    public final DialerSearchPage owner;

    public final String currentName;

    public NameEditTask(DialerSearchPage dialerSearchPage, String str, int i) {
        this.step = i;
        this.owner = dialerSearchPage;
        this.currentName = str;
    }

    @Override
    public final Object invoke() {
        // Any step other than 0 takes the message branch.
        switch (this.step) {
            case 0:
                DialerSearchPage dialerSearchPage = this.owner;
                dialerSearchPage.host.popScreen();
                MainActivity mainActivity = dialerSearchPage.host;
                Intrinsics.checkNotNullParameter(mainActivity, "host");
                mainActivity.openScreen(new TextEntryPanel(mainActivity, "Имя:", "", false, false, null, new ContactInputCallback(mainActivity, this.currentName, 1), 56));
                return Unit.INSTANCE;
            default:
                DialerSearchPage dialerSearchPage2 = this.owner;
                dialerSearchPage2.host.popScreen();
                MainActivity mainActivity2 = dialerSearchPage2.host;
                String str = this.currentName;
                mainActivity2.openScreen(new SmsComposer(mainActivity2, "", str));
                return Unit.INSTANCE;
        }
    }
}
