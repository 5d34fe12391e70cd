/*
 * The contacts list, search and favourites, the contact card and adding a contact:
 * a contact saved through the contacts screen is listed and found by the dialer's search.
 */
package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.calls.ContactItem;
import app.calls.ContactsProvider;
import app.launcher.OptionItem;
import app.launcher.OptionList;

import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Each test gets a fresh activity from start() and drives its screens only through key presses.
 * Results are read straight from the screens' public fields and from the activity's toast text.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * The activity under test, replaced before every test.
     */
    MainActivity a;

    @Before
    public void start() throws Exception {
        ContactsProvider.cachedContacts = null; // a static cache outlives the providers of an earlier test
        a = Host.start();
    }

    /**
     * Presses the codes in order, each through Host.press.
     */
    static void keys(MainActivity a, int... codes) {
        for (int c : codes) Host.press(a, c);
    }

    /** Moves down the options list on top to the row with this text and presses OK. */
    static void choose(MainActivity a, String text) {
        // The cast fails with ClassCastException if the screen on top is not an options list.
        OptionList menu = (OptionList) Host.top(a);
        // If no row has this text, get runs past the end and throws, failing the test.
        int i = 0;
        while (!menu.items.get(i).text.equals(text)) i++;
        // The press count is the forward distance from the selected row to the target, counted
        // round the end of the list: with 5 rows, row 3 selected and target 1, (1 - 3 + 5) % 5 =
        // 2, so 2 presses. Without the added size the difference could go negative.
        for (int k = (i - menu.selectedIndex + menu.items.size()) % menu.items.size(); k > 0; k--) Host.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** Steps down the list on top until the row with this title is selected. */
    static void downTo(MainActivity a, ListScreen s, String title) {
        // The loop stops after as many presses as there are rows, so a missing title ends it and
        // the assert below then fails.
        for (int k = 0; k < s.items.size() && !title.equals(s.getSelectedItem().title); k++)
            Host.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(title, s.getSelectedItem().title);
    }

    /** A key pressed while a toast shows only closes it. */
    static void closeToast(MainActivity a) {
        // With no toast showing, the press is skipped, so the screen never gets a stray UP.
        if (a.toastText != null) Host.press(a, KeyEvent.KEYCODE_DPAD_UP);
    }

    /**
     * Header rows are included, in list order.
     */
    static List<String> titles(ListScreen s) {
        List<String> out = new ArrayList<>();
        for (ListItem m : s.items) out.add(m.title);
        return out;
    }

    @Test
    public void newContactIsListedAndFoundByDialerSearch() {
        // A null callback opens the plain list; searchFavouritesAndPickMode passes a callback for
        // pick mode.
        ContactsScreen list = new ContactsScreen(a, null);
        a.openScreen(list);
        // Lets the contact load run before the rows are read.
        Host.idle();
        // Empty, since the cache was cleared and no contact was added yet.
        assertTrue(list.items.isEmpty());
        Host.press(a, KeyEvent.KEYCODE_MENU);
        choose(a, "Новый контакт");
        TextEntryPanel name = (TextEntryPanel) Host.top(a);
        // Letters can't be typed: the keypad letters are blank in the code (T9Encoder).
        name.textState.typeText("Анна");
        // OK accepts the name and moves on to the number entry that the next keys type into.
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // Types the number 89123456789.
        keys(a, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
                KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("Сохранено", a.toastText);
        assertTrue(Host.top(a) == list);
        // Each contact is listed under a header row holding its first letter.
        assertEquals(List.of("А", "Анна"), titles(list));
        closeToast(a);

        DialerSearchPage dialer = new DialerSearchPage(a, "");
        a.openScreen(dialer);
        // "912" occurs in 89123456789, so Анна matches.
        keys(a, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2);
        assertEquals(1, dialer.matches.size());
        assertEquals("Анна", ((ContactItem) dialer.matches.get(0)).name);
        // "9120" does not occur in the number, so the match goes.
        keys(a, KeyEvent.KEYCODE_0);
        assertTrue(dialer.matches.isEmpty());
    }

    @Test
    public void searchFavouritesAndPickMode() {
        // Added through the provider directly, not through the screen.
        ContactsProvider.addContact(a, "Борис", "+79990001122");
        ContactsProvider.addContact(a, "Вера", "+79995553344");
        ContactsScreen list = new ContactsScreen(a, null);
        a.openScreen(list);
        Host.idle();
        assertEquals(List.of("Б", "Борис", "В", "Вера"), titles(list));
        // digits search the numbers; CLEAR takes one back
        keys(a, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_5);
        // Only Вера's number +79995553344 contains "55"; Борис's +79990001122 does not.
        assertEquals(List.of("Вера"), titles(list));
        // Two deletes remove both digits, so all four rows come back.
        keys(a, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_DEL);
        assertEquals(4, list.items.size());
        // * on Вера makes her a favourite, listed first
        downTo(a, list, "Вера");
        Host.press(a, KeyEvent.KEYCODE_STAR);
        assertEquals("Добавлен в избранные", a.toastText);
        // A favourites header and Вера are put at the top, and she also stays under В, giving six
        // rows.
        assertEquals(List.of("Избранные", "Вера", "Б", "Борис", "В", "Вера"), titles(list));
        assertTrue(list.items.get(1).withSwitch); // the star mark
        closeToast(a);

        // pick mode hands the chosen number back and closes
        String[] picked = new String[1];
        // The callback is a Kotlin function, so the lambda must return kotlin.Unit.INSTANCE; it
        // keeps the number it is given.
        ContactsScreen pick = new ContactsScreen(a, n -> { picked[0] = (String) n; return kotlin.Unit.INSTANCE; });
        a.openScreen(pick);
        Host.idle();
        // "22" matches only Борис (+79990001122), and OK hands back his number.
        keys(a, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("+79990001122", picked[0]);
        // Picking closes the pick screen, leaving the plain list on top.
        assertTrue(Host.top(a) == list);
    }

    @Test
    public void cardShowsNumbersStarsAndDeletes() {
        ContactsProvider.addContact(a, "Галина", "+79001234567");
        ContactsScreen list = new ContactsScreen(a, null);
        a.openScreen(list);
        Host.idle();
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        ContactPage card = (ContactPage) Host.top(a);
        // The card's first row carries the number as its payload.
        assertEquals("+79001234567", card.items.get(0).payload);
        Host.press(a, KeyEvent.KEYCODE_STAR);
        assertTrue(card.contact.starred);
        assertEquals("Избранный", card.getHeaderTitle());
        downTo(a, card, "Удалить");
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // The first OK chooses delete, the second confirms it.
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER); // confirm
        // After the delete, the provider lists nothing and the number no longer resolves to a
        // name.
        assertTrue(ContactsProvider.loadContacts(a).isEmpty());
        assertFalse(Host.top(a) instanceof ContactPage);
        assertNull(ContactsProvider.lookupNameByNumber(a, "+79001234567"));
    }

    @Test
    public void contactEditedOnTheCardIsListedAndFoundByDialer() {
        ContactsProvider.addContact(a, "Дина", "+79001234567");
        ContactsScreen list = new ContactsScreen(a, null);
        a.openScreen(list);
        Host.idle();
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        ContactPage card = (ContactPage) Host.top(a);
        downTo(a, card, "Изменить");
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        TextEntryPanel name = (TextEntryPanel) Host.top(a);
        // The name entry opens holding the current name, and typeText appends to it: "Дина" + "ра"
        // = "Динара".
        assertEquals("Дина", name.textState.getText());
        name.textState.typeText("ра"); // letters can't be typed by key (blank keypad letters)
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        TextEntryPanel number = (TextEntryPanel) Host.top(a);
        assertEquals("+79001234567", number.textState.getText());
        // Four deletes take "4567" off the end, leaving "+7900123"; "7700" then makes
        // "+79001237700".
        for (int k = 0; k < 4; k++) Host.press(a, KeyEvent.KEYCODE_DEL);
        keys(a, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("Сохранено", a.toastText);
        assertTrue(Host.top(a) == card);
        assertEquals("Динара", card.contact.name);
        closeToast(a);
        // BACK returns to the list, which must show the new name.
        Host.press(a, KeyEvent.KEYCODE_BACK);
        assertEquals(List.of("Д", "Динара"), titles(list));
        DialerSearchPage dialer = new DialerSearchPage(a, "");
        a.openScreen(dialer);
        // "9001237" occurs only in the edited number, so the dialer finds the changed number.
        keys(a, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_7);
        assertEquals(1, dialer.matches.size());
        assertEquals("+79001237700", ((ContactItem) dialer.matches.get(0)).numbers.get(0));
    }
}
