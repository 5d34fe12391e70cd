/*
 * Immutable holder for one call-log row: its content uri, number, row id, date, name, call type,
 * slot and duration, all set once by the constructor.
 */
package app.actions;

import android.net.Uri;

public final class CallLogEntry {

    public final Uri uri;

    public final String number;

    public final long id;

    public final long date;

    public final String name;

    public final int type;

    public final int slot;

    public final long duration;

    public CallLogEntry(Uri uri2, String number2, long id, long date, String name2, int type, int slot, long duration) {
        uri = uri2;
        number = number2;
        this.id = id;
        this.date = date;
        name = name2;
        this.type = type;
        this.slot = slot;
        this.duration = duration;
    }
}
