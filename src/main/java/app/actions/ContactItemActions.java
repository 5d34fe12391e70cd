/*
 * Runs one action on a single contact from ContactsScreen: call, compose an SMS, or toggle
 * favorite. Kind selects the action, and each one closes the host's menu first.
 */
package app.actions;

import com.belnovio.launcher.MainActivity;

import app.calls.ContactItem;
import app.launcher.BaseKeyHandler;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class ContactItemActions implements Function0 {
    public final int kind;
    public final ContactsScreen owner;
    public final ContactItem contact;

    public ContactItemActions(ContactsScreen screen, ContactItem contact, int i) {
        this.kind = i;
        this.owner = screen;
        this.contact = contact;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                BaseKeyHandler screen = this.owner;
                screen.host.popScreen();
                // Only the first stored number is used. For a contact with no numbers, firstOrNull
                // gives null, and null is what checkCallPermission receives.
                String number = (String) CollectionsKt.firstOrNull(this.contact.numbers);
                TelephonyMediaUtils.checkCallPermission(screen.host, number);
                return Unit.INSTANCE;
            }
            case 1: {
                BaseKeyHandler screen = this.owner;
                screen.host.popScreen();
                String number = (String) CollectionsKt.firstOrNull(this.contact.numbers);
                MainActivity host = screen.host;
                // Opens the composer with an empty body, addressed to the first number or to null.
                host.openScreen(new SmsComposer(host, "", number));
                return Unit.INSTANCE;
            }
            default: {
                ContactsScreen screen = this.owner;
                screen.host.popScreen();
                screen.toggleFavorite(this.contact);
                return Unit.INSTANCE;
            }
        }
    }
}
