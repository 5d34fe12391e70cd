/*
 * Lists the phone's contacts and lets the user search them with digit keys. With no callback the
 * user browses: opening a contact page, dialling, starring or using an options menu. With a
 * callback the user picks one number, which is handed back. onResume reloads contacts from
 * ContactsProvider and calls applyFilter, which rebuilds the visible rows from contacts and the
 * query buffer; the key handlers edit query and call applyFilter again. Contact rows carry their
 * ContactItem as payload, which selectedContact reads back, while header rows carry none.
 */
package app.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import com.belnovio.launcher.MainActivity;

import app.Strings;
import app.calls.ContactItem;
import app.calls.ContactsProvider;
import app.launcher.KeyCode;
import app.launcher.OptionItem;
import app.launcher.OptionList;
import format.PhoneUtilsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ContactsScreen extends ListScreen {
    /**
     * Null means browse mode; otherwise the screen is a number picker and the chosen number string
     * is passed to this function.
     */
    public final Function1 callback;
    /**
     * Every loaded contact, unfiltered; starts empty and is replaced on each onResume.
     */
    public List contacts;
    /**
     * Digits typed so far; empty means the grouped, unfiltered view is shown.
     */
    public final StringBuilder query;

    public ContactsScreen(MainActivity host, Function1 action) {
        super(host, "Контакты");
        Intrinsics.checkNotNullParameter(host, "host");
        this.callback = action;
        this.contacts = EmptyList.INSTANCE;
        this.query = new StringBuilder();
    }

    /**
     * Builds a contact row whose title is the name and whose subtitle is the normalized first
     * number. A suffix from Strings.concatInt counts the remaining numbers, so a contact with
     * three numbers gets the count 2 appended. The contact itself is kept as the row payload.
     */
    public static ListItem toRow(ContactItem contactItem) {
        List numbers = contactItem.numbers;
        String formattedNumber = PhoneUtilsKt.normalizePhoneNumber((String) kotlin.collections.CollectionsKt.firstOrNull(numbers));
        String extraCount;
        if (numbers.size() > 1) {
            extraCount = Strings.concatInt(numbers.size() - 1, "  +");
        } else {
            extraCount = "";
        }
        return new ListItem(contactItem.name, formattedNumber + extraCount, contactItem.sectionKey, null, null, contactItem.starred, false, contactItem, false, 0, null, 1880);
    }

    public final void applyFilter() {
        StringBuilder sb = this.query;
        String text = sb.toString();
        Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
        // With a query, the rows are a flat list of matching contacts in contacts order, with no
        // headers.
        if (text.length() > 0) {
            ArrayList matches = new ArrayList();
            contactLoop:
            for (Object obj : (Iterable) this.contacts) {
                ContactItem contactItem = (ContactItem) obj;
                contactItem.getClass();
                matched:
                {
                    if (text.length() != 0) {
                        ArrayList searchKeys = contactItem.searchKeys;
                        if (searchKeys == null || !searchKeys.isEmpty()) {
                            Iterator keyIterator = searchKeys.iterator();
                            while (keyIterator.hasNext()) {
                                // A contact matches as soon as one of its search keys passes this
                                // test against the query; the labelled break skips the number
                                // checks and goes straight to adding it.
                                if (kotlin.text.StringsKt.startsWith((String) keyIterator.next(), text, false)) {
                                    break matched;
                                }
                            }
                        }
                        ArrayList numbers = contactItem.numbers;
                        if (numbers != null && numbers.isEmpty()) {
                            // A contact with no numbers and no matching key is dropped here.
                            continue;
                        }
                        Iterator numberIterator = numbers.iterator();
                        while (true) {
                            if (!numberIterator.hasNext()) {
                                // All numbers were tried without a match, so the contact is
                                // skipped.
                                continue contactLoop;
                            }
                            String number = (String) numberIterator.next();
                            Intrinsics.checkNotNullParameter(number, "n");
                            // Strips everything but digits, so a stored number like +7 (912) 345
                            // is compared as 7912345 with the digit-only query.
                            StringBuilder digits = new StringBuilder();
                            int length = number.length();
                            for (int i = 0; i < length; i++) {
                                char charAt = number.charAt(i);
                                if (Character.isDigit(charAt)) {
                                    digits.append(charAt);
                                }
                            }
                            String digitString = digits.toString();
                            Intrinsics.checkNotNullExpressionValue(digitString, "toString(...)");
                            if (kotlin.text.StringsKt.contains(digitString, text, false)) {
                                // Leaves the number loop and falls out of the matched block, so
                                // the contact is added below.
                                break;
                            }
                        }
                    }
                }
                matches.add(obj);
            }
            ArrayList rows = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(matches, 10));
            Iterator matchIterator = matches.iterator();
            while (matchIterator.hasNext()) {
                rows.add(toRow((ContactItem) matchIterator.next()));
            }
            setItems(rows);
            // Selection moves to the first selectable row from the top, since the previous index
            // may not exist in the shorter list.
            this.selectedIndex = findSelectable(0);
            return;
        }
        // Without a query the view is grouped: a favourites header with all starred contacts, then
        // every contact again under letter headers, so a starred contact appears twice.
        ArrayList rows = new ArrayList();
        ArrayList starredContacts = new ArrayList();
        for (Object obj : (Iterable) this.contacts) {
            if (((ContactItem) obj).starred) {
                starredContacts.add(obj);
            }
        }
        if (!starredContacts.isEmpty()) {
            rows.add(new ListItem("Избранные", null, null, null, null, false, true, null, false, 0, null, 1982));
            Iterator starredIterator = starredContacts.iterator();
            while (starredIterator.hasNext()) {
                rows.add(toRow((ContactItem) starredIterator.next()));
            }
        }
        // Starts at a space, which no computed header equals, so the first contact always gets a
        // header row.
        char lastHeader = ' ';
        for (ContactItem contactItem : (List<ContactItem>) this.contacts) {
            String name = contactItem.name;
            Intrinsics.checkNotNullParameter(name, "<this>");
            Character first = null;
            if (name.length() != 0) {
                first = Character.valueOf(name.charAt(0));
            }
            // Names that are empty or start with a non-letter go under #. Letters are uppercased,
            // so anna and Anton both fall under A and 1stop under #.
            char header = '#';
            if (first != null) {
                char upper = Character.toUpperCase(first.charValue());
                if (Character.isLetter(upper)) {
                    header = upper;
                }
            }
            // A header is added whenever the letter differs from the previous contact's, so each
            // letter shows once only if the contacts arrive grouped by first letter.
            if (header != lastHeader) {
                rows.add(new ListItem(String.valueOf(header), null, null, null, null, false, true, null, false, 0, null, 1982));
                lastHeader = header;
            }
            rows.add(toRow(contactItem));
        }
        setItems(rows);
    }

    @Override
    public final void onAction() {
        // In pick mode this key acts like OK and picks the selected contact instead of opening
        // options.
        Function1 action = this.callback;
        if (action != null) {
            activate();
            return;
        }
        ContactItem selected = selectedContact();
        ArrayList arrayList = new ArrayList();
        // Contact-specific entries appear only when the selection is a contact row, not a header
        // or an empty list.
        if (selected != null) {
            arrayList.add(new OptionItem("Открыть", null, null, null, new ContactsMenuActions(this, 0), 14));
            arrayList.add(new OptionItem("Вызвать", null, null, null, new ContactItemActions(this, selected, 0), 14));
            arrayList.add(new OptionItem("Сообщение", null, null, null, new ContactItemActions(this, selected, 1), 14));
            arrayList.add(new OptionItem(selected.starred ? "Убрать из избранных" : "В избранные", null, null, null, new ContactItemActions(this, selected, 2), 14));
        }
        arrayList.add(new OptionItem("Новый контакт", null, null, null, new ContactsMenuActions(this, 1), 14));
        arrayList.add(new OptionItem("Быстрый набор", null, null, null, new ContactsMenuActions(this, 2), 14));
        arrayList.add(new OptionItem("Сохранить копию", "в файл .vcf", null, null, new ContactsMenuActions(this, 3), 12));
        arrayList.add(new OptionItem("Восстановить из файла", null, null, null, new ContactsMenuActions(this, 4), 14));
        // Counts all loaded contacts, not just those matching the current query.
        String memoryText = this.contacts.size() + " контактов";
        arrayList.add(new OptionItem("Память", memoryText, null, null, new ContactsMenuActions(this, 5), 12));
        MainActivity mainActivity = this.host;
        mainActivity.openScreen(new OptionList(mainActivity, "Опции", arrayList, false, 8));
    }

    public final void toggleFavorite(ContactItem contactItem) {
        HashMap map = ContactsProvider.nameCache;
        boolean starred = contactItem.starred;
        MainActivity mainActivity = this.host;
        // A failed setStarred shows a failure toast. Otherwise the text follows the state before
        // the change, so a contact that was starred reports its removal.
        MainActivity.showToast(mainActivity,
                !ContactsProvider.setStarred(mainActivity, contactItem.contactId, !starred) ? "Не удалось"
                : starred ? "Убран из избранных" : "Добавлен в избранные",
                900L, 4);
        // Reloads so the star mark and the favourites group reflect the new state.
        onResume();
    }

    public final void activate() {
        ContactItem selected = selectedContact();
        if (selected == null) {
            return;
        }
        Function1 action = this.callback;
        MainActivity mainActivity = this.host;
        if (action != null) {
            List numbers = selected.numbers;
            // A single number is picked directly. This screen is popped before the callback runs,
            // so the callback acts with the previous screen on top.
            if (numbers.size() == 1) {
                mainActivity.popScreen();
                action.invoke(numbers.get(0));
                return;
            }
            // Several numbers open a chooser listing each normalized number with its type label
            // and the raw number; a contact with no numbers gets an empty chooser.
            ArrayList arrayList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(numbers, 10));
            int size = numbers.size();
            int index = 0;
            while (index < size) {
                int next = index + 1;
                if (index < 0) {
                    kotlin.collections.CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                String number = (String) numbers.get(index);
                arrayList.add(new OptionItem(PhoneUtilsKt.normalizePhoneNumber(number), selected.getTypeLabel(index), null, number, null, 20));
                index = next;
            }
            mainActivity.openScreen(new VCardImportTask(this, mainActivity, selected.name, arrayList));
            return;
        }
        // Browse mode opens the contact's own page.
        mainActivity.openScreen(new ContactPage(mainActivity, selected));
    }

    @Override
    public final boolean isKeyConsumed(KeyCode keyCode) {
        StringBuilder sb = this.query;
        // Back first clears a non-empty query and shows the full list again; only a back press
        // with an empty query leaves the screen. The key is always reported as consumed.
        if (sb.length() > 0) {
            sb.setLength(0);
            applyFilter();
        } else {
            this.host.popScreen();
        }
        return true;
    }

    @Override
    public final boolean onKey(KeyCode keyCode, boolean z) {
        // Digits extend the query only when z is false; other keys fall through to the checks
        // below.
        if (keyCode.isDigit() && !z) {
            this.query.append(keyCode.toChar());
            applyFilter();
            return true;
        }
        StringBuilder sb = this.query;
        // Erase keys delete the last query digit; with an empty query they go on to the later
        // checks and finally to the base class.
        if ((keyCode == KeyCode.SOFT_R || keyCode == KeyCode.CLEAR) && sb.length() > 0) {
            sb.setLength(sb.length() - 1);
            applyFilter();
            return true;
        }
        Function1 action = this.callback;
        // In browse mode, Call dials the first number of the selected contact. In pick mode it is
        // not handled here and passes on to the base class.
        if (keyCode == KeyCode.CALL && action == null) {
            ContactItem selected = selectedContact();
            if (selected != null) {
                String number = (String) kotlin.collections.CollectionsKt.firstOrNull(selected.numbers);
                TelephonyMediaUtils.checkCallPermission(this.host, number);
            }
            return true;
        }
        if (keyCode == KeyCode.OK) {
            activate();
            return true;
        }
        // Left and right move the selection only while no query is typed; during a search they go
        // to the base class.
        if (keyCode == KeyCode.LEFT && sb.length() == 0) {
            moveSelection(-1);
            return true;
        }
        if (keyCode == KeyCode.RIGHT && sb.length() == 0) {
            moveSelection(1);
            return true;
        }
        // Star toggles the favourite flag only in browse mode and when z is false. The key is
        // consumed even when a header is selected.
        if (keyCode == KeyCode.STAR && action == null && !z) {
            ContactItem selected = selectedContact();
            if (selected != null) {
                toggleFavorite(selected);
            }
            return true;
        }
        return super.onKey(keyCode, z);
    }

    @Override
    public final boolean isKeyHandled(KeyCode keyCode) {
        return keyCode == KeyCode.SOFT_R || keyCode == KeyCode.CLEAR;
    }

    @Override
    public final void onResume() {
        // The selected contact is captured before reloading, because applyFilter replaces the rows
        // and the old index may then point at another contact.
        ListItem selectedItem = getSelectedItem();
        Object obj = null;
        Object payload = selectedItem != null ? selectedItem.payload : null;
        ContactItem contactItem = payload instanceof ContactItem ? (ContactItem) payload : null;
        HashMap map = ContactsProvider.nameCache;
        this.contacts = ContactsProvider.loadContacts(this.host);
        applyFilter();
        if (contactItem != null) {
            Iterator it = ((List) this.items).iterator();
            int i = 0;
            while (true) {
                if (it.hasNext()) {
                    ListItem menuItem2 = (ListItem) it.next();
                    Object rowPayload = menuItem2.payload;
                    ContactItem rowContact = rowPayload instanceof ContactItem ? (ContactItem) rowPayload : null;
                    // Takes the first row for the same contactId whose checked flag is false,
                    // which for a starred contact is its row in the favourites group. If the
                    // contact is gone, the selection is left as applyFilter set it.
                    if (rowContact != null && rowContact.contactId == contactItem.contactId && !menuItem2.checked) {
                        obj = Integer.valueOf(i);
                        break;
                    }
                    i++;
                } else {
                    break;
                }
            }
            Integer num = (Integer) obj;
            if (num != null) {
                this.selectedIndex = num.intValue();
                return;
            }
            return;
        }
    }

    /**
     * Null when nothing is selected or the selected row is a header.
     */
    public final ContactItem selectedContact() {
        ListItem selectedItem = getSelectedItem();
        Object obj = selectedItem != null ? selectedItem.payload : null;
        if (obj instanceof ContactItem) {
            return (ContactItem) obj;
        }
        return null;
    }

    @Override
    public final String getBackLabel() {
        // The back soft key reads as erase while a query is typed, matching what isKeyConsumed
        // does.
        return this.query.length() == 0 ? "Назад" : "Стереть";
    }

    @Override
    public final String getEmptyText() {
        return this.query.length() == 0 ? "Нет контактов" : "Нет совпадений";
    }

    @Override
    public final String getHeaderTitle() {
        StringBuilder sb = this.query;
        if (sb.length() > 0) {
            String string = sb.toString();
            Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
            return "Поиск: ".concat(string);
        }
        // Shows the search query when one is typed, otherwise a title for pick or browse mode.
        return this.callback != null ? "Выбор номера" : "Контакты";
    }

    @Override
    public final String getActionLabel() {
        // In pick mode the soft key label disappears when nothing is selected; browse mode always
        // offers options.
        return this.callback != null ? getSelectedItem() == null ? null : "Выбрать" : "Опции";
    }
}
