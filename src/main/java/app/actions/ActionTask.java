/*
 * Runs one of four actions on a call-log record, chosen by kind: 0 places a call, 1 opens a
 * SmsComposer, 2 opens a name TextEntryPanel, and any other value adds the number to the block list.
 * Every branch first calls refresh on the page's host and reads the record's number, then works
 * through that host activity. The result is always Unit.
 */
package app.actions;

import app.calls.CallRecord;
import app.calls.ContactsProvider;
import com.belnovio.launcher.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import app.launcher.SceneRenderer;
import format.PhoneUtilsKt;

/** Действия над записью журнала звонков: звонок, имя, чёрный список. */
public final class ActionTask implements Function0 {
    /**
     * Fixed at construction, so each instance performs one action; every value above 2 falls into
     * the block-list branch.
     */
    public final int kind;
    public final CallLogPage context;
    public final CallRecord item;

    public ActionTask(CallLogPage call, CallRecord entry, int kind) {
        this.kind = kind;
        this.context = call;
        this.item = entry;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                CallLogPage context = this.context;
                context.host.popScreen();
                String number = this.item.number;
                TelephonyMediaUtils.checkCallPermission(context.host, number);
                break;
            case 1:
                CallLogPage context2 = this.context;
                context2.host.popScreen();
                String number2 = this.item.number;
                MainActivity host2 = context2.host;
                host2.openScreen(new SmsComposer(host2, "", number2));
                break;
            case 2:
                CallLogPage context3 = this.context;
                context3.host.popScreen();
                String number3 = this.item.number;
                MainActivity host3 = context3.host;

                Intrinsics.checkNotNullParameter(host3, "host");
                // The ContactInputCallback gets the host, the number and mode 1, and goes to the dialog
                // along with the "Имя:" prompt and an empty initial text.
                ContactInputCallback nameCallback = new ContactInputCallback(host3, number3, 1);
                host3.openScreen(new TextEntryPanel(host3, "Имя:", "", false, false, null, nameCallback, 56));

                break;
            default:
                CallLogPage context4 = this.context;
                context4.host.popScreen();
                String number4 = this.item.number;
                MainActivity host4 = context4.host;
                Intrinsics.checkNotNullParameter(host4, "<this>");
                // When isBlank returns true for the number, the whole branch is skipped, so nothing is
                // stored and no toast appears.
                if (!kotlin.text.StringsKt.isBlank(number4)) {
                    // Checking first keeps the same number from being appended to the saved list
                    // twice.
                    if (!SceneRenderer.isBlockedNumber(number4)) {
                        SceneRenderer.saveBlocked(kotlin.collections.CollectionsKt.plus(SceneRenderer.loadBlocked(), number4));
                    }
                    String string2 = ContactsProvider.lookupNameByNumber(host4, number4);
                    // If no contact matches the number, the toast shows the normalized number
                    // instead.
                    if (string2 == null) {
                        string2 = PhoneUtilsKt.normalizePhoneNumber(number4);
                    }
                    MainActivity.showToast(host4, "В чёрном списке: ".concat(string2), 1200L, 4);
                    break;
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
