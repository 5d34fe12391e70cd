/*
 * Immutable text with start and end times; the text is checked to be non-null when constructed.
 */
package app.launcher;

import kotlin.jvm.internal.Intrinsics;

public final class TimedText {
    public final long startTime;
    public final String text;
    public final long endTime;

    public TimedText(long startTime, String text, long endTime) {
        Intrinsics.checkNotNullParameter(text, "text");
        this.startTime = startTime;
        this.text = text;
        this.endTime = endTime;
    }
}
