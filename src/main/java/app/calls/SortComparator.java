/*
 * One Comparator whose kind selects what it orders: 0 compares File objects by last-modified time,
 * 1 compares ContactItem objects by lowercase name, and any other value compares SubscriptionInfo
 * objects by SIM slot index. Each case goes through compareNullable.
 */
package app.calls;

import android.telephony.SubscriptionInfo;

import format.PhoneUtilsKt;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object obj0, Object obj1) {
        switch (this.kind) {
            case 0:
                File o1 = (File) obj0;
                File o2 = (File) obj1;
                // The arguments are swapped, so files sort in the opposite direction to the other
                // kinds.
                return PhoneUtilsKt.compareNullable(o2.lastModified(), o1.lastModified());
            case 1:
                ContactItem ci0 = (ContactItem) obj0;
                ContactItem ci1 = (ContactItem) obj1;
                // Lowercasing with Locale.ROOT makes the comparison ignore letter case in the same
                // way on every device locale.
                String lowerCase = ci0.name.toLowerCase(Locale.ROOT);
                String lowerCase2 = ci1.name.toLowerCase(Locale.ROOT);
                return PhoneUtilsKt.compareNullable(lowerCase, lowerCase2);
            default:
                SubscriptionInfo si0 = (SubscriptionInfo) obj0;
                SubscriptionInfo si1 = (SubscriptionInfo) obj1;
                return PhoneUtilsKt.compareNullable(si0.getSimSlotIndex(), si1.getSimSlotIndex());
        }
    }
}
