/*
 * Compares two contacts by one flag: whether DialerSearchPage.matchesQuery accepts the contact for
 * the filter and isExcluded does not reject it.
 */
package app.actions;

import app.calls.ContactItem;

import format.PhoneUtilsKt;

import java.util.Comparator;

public final class ConversationComparator implements Comparator {

    public final DialerSearchPage owner;

    public final String filter;

    public ConversationComparator(DialerSearchPage dialerSearchPage, String str) {
        this.owner = dialerSearchPage;
        this.filter = str;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        ContactItem contactItem = (ContactItem) obj2;
        DialerSearchPage dialerSearchPage = this.owner;
        String str = this.filter;
        dialerSearchPage.getClass();
        Boolean secondPreferred = DialerSearchPage.matchesQuery(contactItem, str) && !DialerSearchPage.isExcluded(contactItem, str);
        ContactItem contactItem2 = (ContactItem) obj;
        // The second item's flag is passed first, which reverses the order, so under Boolean
        // ordering (false before true) flagged contacts sort ahead; equal flags compare as 0.
        return PhoneUtilsKt.compareNullable(secondPreferred, DialerSearchPage.matchesQuery(contactItem2, str) && !DialerSearchPage.isExcluded(contactItem2, str));
    }
}
