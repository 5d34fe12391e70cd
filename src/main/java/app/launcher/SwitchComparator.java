/*
 * Provides several sort orders in one Comparator class, chosen by the sort value given at
 * construction. Each case casts both arguments to its own type, so an instance must only sort
 * elements of that type; any other type makes compare throw ClassCastException. Every case passes
 * one pair of keys to ComparisonsKt.compareValues.
 */
package app.launcher;

import android.content.pm.ResolveInfo;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

public final class SwitchComparator implements Comparator {
    public final int sort;

    public SwitchComparator(int i) {
        this.sort = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.sort) {
            case 0:
                return ComparisonsKt.compareValues(((ScheduledMessage) obj).timestamp, ((ScheduledMessage) obj2).timestamp);
            case 1:
                // The arguments are swapped here, with obj2's time passed first, unlike case 0.
                return ComparisonsKt.compareValues(((NoteRecord) obj2).time, ((NoteRecord) obj).time);
            case 2:
                return ComparisonsKt.compareValues((Integer) ((Map.Entry) obj).getValue(), (Integer) ((Map.Entry) obj2).getValue());
            case 3: {
                // Uses regex pattern lengths as keys, with obj2's length passed first.
                String pattern = ((TranslationRule) obj2).pattern.getPattern();
                Intrinsics.checkNotNullExpressionValue(pattern, "pattern(...)");
                Integer valueOf = pattern.length();
                String pattern2 = ((TranslationRule) obj).pattern.getPattern();
                Intrinsics.checkNotNullExpressionValue(pattern2, "pattern(...)");
                return ComparisonsKt.compareValues(valueOf, pattern2.length());
            }
            case 4:
                // Cases 4 and 5 are identical: both pass obj2's string length first.
                return ComparisonsKt.compareValues(((String) obj2).length(), ((String) obj).length());
            case 5:
                return ComparisonsKt.compareValues(((String) obj2).length(), ((String) obj).length());
            case 6:
                // Lowercases with Locale.ROOT so the keys do not depend on the device locale.
                String toLowerCase = ((NamePair) obj).value.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(toLowerCase, "toLowerCase(...)");
                String toLowerCase2 = ((NamePair) obj2).value.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(toLowerCase2, "toLowerCase(...)");
                return ComparisonsKt.compareValues(toLowerCase, toLowerCase2);
            case 7:
                // ResolveInfo priority, with obj2's value passed first.
                return ComparisonsKt.compareValues(((ResolveInfo) obj2).priority, ((ResolveInfo) obj).priority);
            case 8:
                // Case 8 and the default both use the plain file name in natural argument order.
                return ComparisonsKt.compareValues(((File) obj).getName(), ((File) obj2).getName());
            default:
                return ComparisonsKt.compareValues(((File) obj).getName(), ((File) obj2).getName());
        }
    }
}
