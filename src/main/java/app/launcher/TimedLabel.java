/*
 * Immutable holder pairing a start and end time with a display string and an element hint; it has
 * no behaviour.
 */
package app.launcher;

public final class TimedLabel {

	public final long startTime;
	public final long endTime;
	public final String displayString;
	public final String elementHint;

	public TimedLabel(long startTime, long endTime, String displayString, String elementHint) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.displayString = displayString;
		this.elementHint = elementHint;
	}

}
