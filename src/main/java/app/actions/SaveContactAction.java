/*
 * The number step of editing a contact from its card (the name step is PinCallback mode 0). It
 * gets the typed number: a blank one only shows a hint, otherwise the entry closes, the contact's
 * name and the phone row that held oldNumber are rewritten, the contact caches are dropped, the
 * outcome is shown and the contact card underneath is reloaded.
 */
package app.actions;

import android.content.ContentProviderOperation;
import android.provider.ContactsContract;

import app.calls.ContactItem;
import app.calls.ContactsProvider;

import com.belnovio.launcher.MainActivity;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class SaveContactAction implements Function1 {
    public final MainActivity host;
    public final ContactItem contact;
    public final String name;
    public final String oldNumber;

    public SaveContactAction(MainActivity host, ContactItem contact, String name, String oldNumber) {
        this.host = host;
        this.contact = contact;
        this.name = name;
        this.oldNumber = oldNumber;
    }

    @Override
    public Object invoke(Object obj) {
        String number = (String) obj;
        if (StringsKt.isBlank(number)) {
            MainActivity.showToast(host, "Введите номер", 0L, 6);
            return Unit.INSTANCE;
        }
        host.popScreen();
        String id = String.valueOf(contact.contactId);
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection("contact_id=? AND mimetype=?", new String[]{id, "vnd.android.cursor.item/name"})
                .withValue("data1", StringsKt.trim(name).toString()).build());
        if (oldNumber != null) {
            ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                    .withSelection("contact_id=? AND mimetype=? AND data1=?", new String[]{id, "vnd.android.cursor.item/phone_v2", oldNumber})
                    .withValue("data1", StringsKt.trim(number).toString()).build());
        }
        boolean saved;
        try {
            host.getContentResolver().applyBatch("com.android.contacts", ops);
            saved = true;
        } catch (Exception e) {
            saved = false;
        }
        ContactsProvider.nameCache.clear();
        ContactsProvider.cachedContacts = null;
        MainActivity.showToast(host, saved ? "Сохранено" : "Ошибка сохранения", 0L, 6);
        host.currentScreen().onResume();
        return Unit.INSTANCE;
    }
}
