/*
 * Comparator with two behaviours chosen by mode. Mode 0 orders phone account handles by their
 * subscription index, looked up through the call screen's host. Any other mode uses a wrapped
 * conversation comparator and breaks ties by starred state. Indexes that may be null are compared
 * through compareNullable.
 */
package app.actions;

import android.telecom.PhoneAccountHandle;

import app.calls.ContactItem;
import format.PhoneUtilsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

public final class PhoneAccountComparator implements Comparator {
    public final int mode;
    public final Object source;

    public PhoneAccountComparator(int mode, Object source) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.mode) {
            case 0: {
                PhoneAccountHandle a = (PhoneAccountHandle) first;
                CallScreen cmp = (CallScreen) this.source;
                Intrinsics.checkNotNull(a);
                Integer ai = PhoneUtilsKt.findSubscriptionIndex(cmp.host, a);
                Intrinsics.checkNotNull((PhoneAccountHandle) second);
                return PhoneUtilsKt.compareNullable(ai, PhoneUtilsKt.findSubscriptionIndex(cmp.host, (PhoneAccountHandle) second));
            }
        }
        ConversationComparator base = (ConversationComparator) this.source;
        int cmp2 = base.compare(first, second);
        if (cmp2 == 0) {
            // The arguments are swapped here, so ties are ordered by starred state in descending
            // order.
            return PhoneUtilsKt.compareNullable(((ContactItem) second).starred, ((ContactItem) first).starred);
        }
        return cmp2;
    }
}
