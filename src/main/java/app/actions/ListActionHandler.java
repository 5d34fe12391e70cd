/*
 * Each kind turns the picked number string into a new dialog or screen on the owning page's host,
 * and nothing is stored here. Kinds 0 and 1 read only the host; any other kind also reads the
 * page's contact.
 */
package app.actions;

import app.calls.ContactItem;
import app.calls.ContactsProvider;
import app.launcher.AppPrefs;
import app.launcher.ActionCallback;
import com.belnovio.launcher.MainActivity;
import format.PhoneUtilsKt;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

// Actions on a phone number chosen on a contact page: assign it to a speed-dial
// key, write an SMS to it, or name it.
public final class ListActionHandler implements Function1 {
    public final int kind;
    public final ContactPage owner;

    public ListActionHandler(ContactPage owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object it) {
        switch (kind) {
            case 0:
                String n = (String) it;
                final String keyName = n;
                MainActivity host = owner.host;
                // Keys 2 to 9 are listed as eight rows in order, so dialog row 0 is key 2. Each
                // row shows what AppPrefs.getSimLabel returns for that key.
                IntProgression slots = new IntRange(2, 9);
                List<String> labels = new ArrayList<>();
                for (int slot : slots) {
                    String num0 = AppPrefs.getSimLabel(slot);
                    String who;
                    // A stored number is shown as the contact's name if a name is found, otherwise
                    // as the formatted number. A key with nothing stored is shown as empty.
                    if (num0 != null) {
                        who = ContactsProvider.lookupNameByNumber(host, num0);
                        if (who == null) who = PhoneUtilsKt.normalizePhoneNumber(num0);
                    } else {
                        who = "(пусто)";
                    }
                    labels.add(slot + "  " + who);
                }
                OptionPicker.showOptionDialog(host, "Клавиша", labels, 0, new ActionCallback(keyName, owner, 3));
                return Unit.INSTANCE;
            case 1:
                String it2 = (String) it;
                final String recipient = it2;
                MainActivity host2 = owner.host;
                // The composer starts with an empty draft and this number as the recipient.
                host2.openScreen(new SmsComposer(host2, "", recipient));
                return Unit.INSTANCE;
            default:
                String n2 = (String) it;
                ContactPage owner = this.owner;
                final String ph = n2;
                MainActivity host3 = owner.host;
                ContactItem contact = owner.contact;
                PinCallback pin = new PinCallback(host3, ph, contact);
                // The panel starts with the contact's current name, and a PinCallback built from
                // the host, the number and the contact is passed to it.
                TextEntryPanel panel = new TextEntryPanel(host3, "Имя:", contact.name, false, false, null, pin, 56);
                host3.openScreen(panel);
                return Unit.INSTANCE;
        }
    }
}
