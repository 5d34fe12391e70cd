/*
 * Summary of one SMS conversation: the correspondent's address, the last message and a message
 * count; last must not be null, but address may be.
 */
package app.calls;

import kotlin.jvm.internal.Intrinsics;

// Сводка цепочки SMS по собеседнику
public final class ThreadSummary {
    public final String address;
    public final Sms last;
    public final int count;

    public ThreadSummary(String address, Sms last, int count) {
        Intrinsics.checkNotNullParameter(last, "last");
        this.address = address;
        this.last = last;
        this.count = count;
    }
}
