/*
 * Mutable accumulator used by ContactsProvider.loadContacts while it reads phone rows; numbers and
 * types are parallel lists, with one type per number.
 */
package app.calls;

import java.util.ArrayList;

public final class ContactDraft {
    public final String name;
    public final ArrayList numbers;
    public final ArrayList types;
    public final boolean starred;

    public ContactDraft(String str, boolean z) {
        this.name = str;
        this.starred = z;
        this.numbers = new ArrayList();
        this.types = new ArrayList();
    }
}
