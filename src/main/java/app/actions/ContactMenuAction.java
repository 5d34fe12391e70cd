/*
 * Function0 for the actions offered on a contact from MessagesScreen: call, save under a name, or
 * write an SMS. Every branch first pops the host's top screen and then acts on the stored phone
 * number.
 */
package app.actions;

import com.belnovio.launcher.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ContactMenuAction implements Function0 {
    public final MessagesScreen contact;
    public final int selector;

    public ContactMenuAction(MessagesScreen messagesScreen, int i) {
        this.selector = i;
        this.contact = messagesScreen;
    }

    @Override
    public final Object invoke() {
        Object result = Unit.INSTANCE;
        switch (this.selector) {
            default: {
                // Any selector other than 0 or 1 opens an SMS composer with empty text, addressed
                // to the phone.
                this.contact.host.popScreen();
                String phone = this.contact.phone;
                MainActivity mainActivity = this.contact.host;
                mainActivity.openScreen(new SmsComposer(mainActivity, "", phone));
                return result;
            }
            case 1: {
                this.contact.host.popScreen();
                MainActivity mainActivity = this.contact.host;
                Intrinsics.checkNotNullParameter(mainActivity, "host");
                String phone = this.contact.phone;
                Intrinsics.checkNotNullParameter(phone, "number");
                // The callback keeps the host and the phone, so the name typed into the entry
                // panel is handled together with this number.
                ContactInputCallback contactInputCallback = new ContactInputCallback(mainActivity, phone, 1);
                mainActivity.openScreen(new TextEntryPanel(mainActivity, "Имя:", "", false, false, null, contactInputCallback, 56));
                return result;
            }
            case 0: 
        }
        // Selector 0 falls through to here; the call goes through checkCallPermission with the
        // phone.
        this.contact.host.popScreen();
        TelephonyMediaUtils.checkCallPermission(this.contact.host, this.contact.phone);
        return result;
    }
}
