/*
 * Compares two contacts by one flag: whether DialerSearchPage.matchesAlias accepts the contact for
 * the filter and matchesNumber does not.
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
        Boolean secondPreferred = DialerSearchPage.matchesAlias(contactItem, str) && !DialerSearchPage.matchesNumber(contactItem, str);
        ContactItem contactItem2 = (ContactItem) obj;
        // The second item's flag is passed first, which reverses the order, so under Boolean
        // ordering (false before true) flagged contacts sort ahead; equal flags compare as 0.
        return PhoneUtilsKt.compareNullable(secondPreferred, DialerSearchPage.matchesAlias(contactItem2, str) && !DialerSearchPage.matchesNumber(contactItem2, str));
    }
}
