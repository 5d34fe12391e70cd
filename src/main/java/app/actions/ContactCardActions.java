/*
 * Runs one of several actions on a contact page, chosen by an integer kind and always applied to
 * the page's current contact and host activity. Kinds 0, 2 and 5 give the page a ListActionHandler
 * in modes 1, 0 and 2. Kind 1 toggles the starred flag, kind 3 sends the contact card to an SMS
 * composer, and kind 4 opens the call log for the contact's numbers. Kind 6 shows a confirmation
 * prompt whose yes-action is a new instance of kind 7, and every kind other than 0 to 6 deletes
 * the contact.
 */
package app.actions;

import android.content.ContentUris;
import android.content.Context;
import android.provider.ContactsContract;

import app.calls.ContactItem;
import app.calls.ContactsProvider;
import app.launcher.YesNoPrompt;
import com.belnovio.launcher.MainActivity;
import kotlin.Unit;
import format.PhoneUtilsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;

public final class ContactCardActions implements Function0 {
    /**
     * Picks the branch in call; 7, and any other value outside 0 to 6, reaches the delete branch.
     */
    public final int kind;
    public final ContactPage page;

    public ContactCardActions(ContactPage contactPage, int i) {
        this.kind = i;
        this.page = contactPage;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int index;
        Unit unit = Unit.INSTANCE;
        ContactPage contactPage = this.page;
        switch (this.kind) {
            case 0:
                contactPage.loadItems(new ListActionHandler(contactPage, 1));
                break;
            case 1:
                ContactsProvider.setStarred(contactPage.host, contactPage.contact.contactId, !contactPage.contact.starred);
                // The page's resume step re-runs right after the write, so it reads the toggled
                // flag.
                contactPage.onResume();
                break;
            case 2:
                contactPage.loadItems(new ListActionHandler(contactPage, 0));
                break;
            case 3:
                ContactItem contactItem = contactPage.contact;
                String str = contactItem.name;
                Iterable iterableK = contactItem.numbers;
                // Presizes the list to the number count, or to 10 when the size of the iterable
                // can't be known up front.
                int iW = CollectionsKt.collectionSizeOrDefault(iterableK, 10);
                ArrayList arrayList = new ArrayList(iW);
                index = 0;
                for (Object obj : iterableK) {
                    int i2 = index + 1;
                    // The index can only be negative once the counter has wrapped past
                    // Integer.MAX_VALUE, and that case goes to the helper instead of continuing.
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }

                    String strNormalizePhoneNumber = PhoneUtilsKt.normalizePhoneNumber((String) obj);
                    ContactItem contactItem2 = contactPage.contact;
                    int i3 = index;
                    // The index passed to getTypeLabel is the number's position, so labels must
                    // stay aligned with the order of numbers.
                    arrayList.add(contactItem2.getTypeLabel(i3) + " " + strNormalizePhoneNumber);
                    index = i2;
                }

                // For a contact "Ann" with two numbers the text is "Ann\n<label0> <num0>\n<label1>
                // <num1>"; with no numbers it is "Ann\n" followed by an empty join.
                String str2 = (str + "\n") + CollectionsKt.joinToString(arrayList, "\n", "", "", -1, "...", null);
                MainActivity mainActivity = contactPage.host;
                mainActivity.openScreen(new SmsComposer(mainActivity, str2, ""));
                break;
            case 4:
                MainActivity mainActivity2 = contactPage.host;
                mainActivity2.openScreen(new CallLogPage(0, mainActivity2, contactPage.contact.numbers));
                break;
            case 5:
                contactPage.loadItems(new ListActionHandler(contactPage, 2));
                break;
            case 6:
                MainActivity mainActivity3 = contactPage.host;
                // Deletion is not run here: the prompt holds a kind-7 instance, so the contact is
                // removed only after the user confirms.
                mainActivity3.openScreen(new YesNoPrompt(mainActivity3, "Удалить " + contactPage.contact.name + "?", new ContactCardActions(contactPage, 7)));
                break;
            default:
                Context context = contactPage.host;
                long contactId = contactPage.contact.contactId;
                try {
                    // If the delete throws, the screen stays open and a failure toast is shown
                    // instead of the success one.
                    context.getContentResolver().delete(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), null, null);
                    // Both static ContactsProvider caches are cleared only when the delete call
                    // returned without throwing.
                    ContactsProvider.nameCache.clear();
                    ContactsProvider.cachedContacts = null;
                } catch (Exception e) {
                    MainActivity.showToast(contactPage.host, "Не удалось удалить", 0L, 6);
                    return unit;
                }
                MainActivity mainActivity4 = contactPage.host;
                mainActivity4.popScreen();
                MainActivity.showToast(mainActivity4, "Удалено", 0L, 6);
                break;
        }
        return unit;
    }
}
