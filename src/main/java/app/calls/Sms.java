/*
 * Immutable copy of one SMS provider row as filled by SmsRepository.query2, with status -1 when
 * the column is null; isInbox is true only for type 1, the received type.
 */
package app.calls;

public final class Sms {
    public final long id;
    public final String address;
    public final String body;
    public final long date;
    public final boolean read;
    public final int type;
    public final int status;

    public Sms(long id, String address, String body, long date, boolean read, int type, int status) {
        this.id = id;
        this.address = address;
        this.body = body;
        this.date = date;
        this.read = read;
        this.type = type;
        this.status = status;
    }

    public final boolean isInbox() {
        return this.type == 1;
    }
}
