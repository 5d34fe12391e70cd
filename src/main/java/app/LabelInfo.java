/*
 * Immutable value holding a label, two ints and a tag, all fixed at construction; the constructor
 * takes the ints before the strings.
 */
package app;

import kotlin.jvm.internal.Intrinsics;

public final class LabelInfo {
    public final String label;
    public final int first;
    public final int second;
    public final String tag;

    public LabelInfo(int i, int i2, String label, String tag) {
        Intrinsics.checkNotNullParameter(label, "label");
        this.label = label;
        this.first = i;
        this.second = i2;
        this.tag = tag;
    }
}
