/*
 * Turns phone numbers and free text into contact labels and contact-action screens. Names come
 * from ContactsProvider.lookupNameByNumber, with a fallback when no contact matches.
 * extractPhoneNumbers pulls service codes and phone numbers out of text. showContactActions goes
 * straight to showCallMenu when there is exactly one number and otherwise opens a PhoneListScreen
 * to choose among them.
 */
package app.actions;

import app.calls.ContactsProvider;
import app.launcher.OptionItem;
import app.launcher.OptionList;
import format.PhoneUtilsKt;

import com.belnovio.launcher.MainActivity;

import kotlin.text.MatchResult;
import kotlin.text.Regex;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

public abstract class PhoneUtils {
    /**
     * Both patterns use the Russian locale; "HH:mm" is 24-hour, so 9:05 p.m. prints as "21:05",
     * and "dd.MM" prints 7 March as "07.03".
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", new Locale("ru"));
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM", new Locale("ru"));

    /**
     * Returns "#" when no contact is found, or when no word of the name starts with a letter, e.g.
     * a contact saved as "123".
     */
    public static final String getDisplayName(MainActivity host, String address) {
        String lookupNameByNumber = ContactsProvider.lookupNameByNumber(host, address);
        String string;
        if (lookupNameByNumber != null) {
            // Initials of up to two words that start with a letter
            Iterable parts = kotlin.text.StringsKt.split(lookupNameByNumber, new char[]{' ', '-', '.'}, false, 0);
            ArrayList words = new ArrayList();
            for (Object part : parts) {
                String word = (String) part;
                // Skips the empty pieces left by adjacent separators, and words that start with a
                // digit or a symbol.
                if (word.length() > 0 && Character.isLetter(word.charAt(0))) {
                    words.add(word);
                }
            }
            String joinToString = kotlin.collections.CollectionsKt.joinToString(kotlin.collections.CollectionsKt.take(words, 2), "", "", "", -1, "...",
                    (kotlin.jvm.functions.Function1) new ActionHandler(10));
            string = joinToString.length() == 0 ? "#" : joinToString;
        } else {
            string = "#";
        }

        return string;
    }

    public static final List extractPhoneNumbers(String text) {
        // The LinkedHashSet drops repeats while keeping first-seen order, so all service codes
        // come before the phone numbers and a number mentioned twice is listed once.
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        // Service codes such as *100#
        java.util.Iterator sequence = new Regex("[*#][0-9*#]{1,20}#").findAll(text, 0).iterator();
        while (sequence.hasNext()) {
            String group = ((MatchResult) sequence.next()).getValue();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(group, "group(...)");
            linkedHashSet.add(group);
        }
        // Phone numbers with at least five digits
        java.util.Iterator sequence2 = new Regex("\\+?\\d[\\d\\- ()]{4,16}\\d").findAll(text, 0).iterator();
        while (sequence2.hasNext()) {
            String group2 = ((MatchResult) sequence2.next()).getValue();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(group2, "group(...)");
            // Keeps only digits and +, so "+7 (912) 345-67-89" becomes "+79123456789".
            StringBuilder sb = new StringBuilder();
            int i = 0;
            for (int i2 = 0; i2 < group2.length(); i2++) {
                char c = group2.charAt(i2);
                if (Character.isDigit(c) || c == '+') {
                    sb.append(c);
                }
            }
            String string = sb.toString();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
            int i3 = 0;
            while (i < string.length()) {
                if (Character.isDigit(string.charAt(i))) {
                    i3++;
                }
                i++;
            }
            // Matches that reach the regex length only through separators are dropped, e.g. "12 -
            // 34", which holds four digits.
            if (i3 >= 5) {
                linkedHashSet.add(string);
            }
        }
        return kotlin.collections.CollectionsKt.toList(linkedHashSet);
    }

    public static final void showContactActions(MainActivity host, List list) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(host, "host");
        // Exactly one number skips the choice and opens the call menu; any other count, including
        // zero, opens the list.
        if (list.size() == 1) {
            showCallMenu(host, (String) list.get(0));
            return;
        }
        ArrayList arrayList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(list, 10));
        for (Object obj : list) {
            String str = (String) obj;
            // Each row is built from the normalised number, and the raw string is passed along as
            // well.
            arrayList.add(new OptionItem(PhoneUtilsKt.normalizePhoneNumber(str), null, null, str, null, 22));
        }
        host.openScreen(new PhoneListScreen(host, arrayList));
    }

    public static final void showCallMenu(MainActivity host, String address) {
        // The three options share the address and differ only in the last AddressAction
        // argument.
        host.openScreen(new OptionList(host, address, kotlin.collections.CollectionsKt.listOf(new OptionItem[]{
                new OptionItem("Вызвать", null, null, null,
                        new AddressAction(host, address, 0)
                        , 14),
                new OptionItem("Сообщение", null, null, null,
                        new AddressAction(host, address, 1)
                        , 14),
                new OptionItem("Сохранить", null, null, null,
                        new AddressAction(host, address, 2)
                        , 14)}), false, 8));
    }

    public static final String getContactName(MainActivity activity, String address) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "<this>");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(address, "address");
        String nameByNumber = ContactsProvider.lookupNameByNumber(activity, address);
        // Without a contact name, an empty address gets "Неизвестный" and any other address gets
        // its normalised number.
        if (nameByNumber == null) {
            if (address.length() == 0) {
                nameByNumber = "Неизвестный";
            } else {
                nameByNumber = PhoneUtilsKt.normalizePhoneNumber(address);
            }
        }
        return nameByNumber;
    }
}
