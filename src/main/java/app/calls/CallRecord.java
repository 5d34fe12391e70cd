/*
 * Holds one immutable call log entry with its number, name, type, account id and three times.
 */
package app.calls;

public final class CallRecord {
    public final long endTime;
    public final String number;
    public final String name;
    public final String accountId;
    public final int type;
    public final long startTime;
    public final long timestamp;

    /**
     * Arguments come in the order timestamp, number, name, type, start time, end time, account id,
     * which differs from the field order.
     */
    public CallRecord(long j, String str, String str2, int i, long j2, long j3, String str3) {
        this.timestamp = j;
        this.number = str;
        this.name = str2;
        this.type = i;
        this.startTime = j2;
        this.endTime = j3;
        this.accountId = str3;
    }
}
