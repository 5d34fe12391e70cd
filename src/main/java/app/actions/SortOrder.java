/*
 * One Comparator class whose kind picks the element type and the field to compare. A descending
 * order comes from passing the second argument first to compareNullable.
 */
package app.actions;

import app.calls.ThreadSummary;
import app.launcher.ScheduledMessage;
import app.launcher.TimedText;
import format.PhoneUtilsKt;
import java.util.Comparator;
import kotlin.Pair;

// Comparators picked by kind; most put the newest entry first.
public final class SortOrder implements Comparator {
    public final int kind;

    public SortOrder(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        switch (kind) {
            case 0:
                // The arguments are swapped for descending order. Timestamps 100 and 200 are
                // compared as compareNullable(200, 100), which is positive, so the entry with 200
                // sorts first.
                return PhoneUtilsKt.compareNullable(((AppEntry) o2).timestamp, ((AppEntry) o1).timestamp);
            case 1:
                Pair p1 = (Pair) o1;
                Pair p2 = (Pair) o2;
                // Pairs are ordered by their Integer second value, largest first.
                return PhoneUtilsKt.compareNullable((Integer) p2.getSecond(), (Integer) p1.getSecond());
            case 2:
                TimedText t1 = (TimedText) o1;
                TimedText t2 = (TimedText) o2;
                return PhoneUtilsKt.compareNullable(t2.endTime, t1.endTime);
            case 3:
                java.io.File f1 = (java.io.File) o1;
                java.io.File f2 = (java.io.File) o2;
                return PhoneUtilsKt.compareNullable(f2.lastModified(), f1.lastModified());
            case 4:
                ScheduledMessage ta = (ScheduledMessage) o1;
                ScheduledMessage tb = (ScheduledMessage) o2;
                // Kind 4 is ascending, with the oldest timestamp first; kind 5 below uses the same
                // field in reverse.
                return PhoneUtilsKt.compareNullable(ta.timestamp, tb.timestamp);
            case 5:
                ta = (ScheduledMessage) o1;
                tb = (ScheduledMessage) o2;
                return PhoneUtilsKt.compareNullable(tb.timestamp, ta.timestamp);
            case 6:
                ThreadSummary s1 = (ThreadSummary) o1;
                ThreadSummary s2 = (ThreadSummary) o2;
                // Threads are ordered by the date of their last message, newest first.
                return PhoneUtilsKt.compareNullable(s2.last.date, s1.last.date);
            case 7:
                o2.getClass();
                throw new ClassCastException();
            default:
                MenuItem m1 = (MenuItem) o1;
                MenuItem m2 = (MenuItem) o2;
                // Both labels are lowercased with Locale.ROOT, so the comparison ignores case and
                // the order does not depend on the device language.
                java.util.Locale locale = java.util.Locale.ROOT;
                String s1r = m1.label.toLowerCase(locale);
                String s2r = m2.label.toLowerCase(locale);
                return PhoneUtilsKt.compareNullable(s1r, s2r);
        }
    }
}
