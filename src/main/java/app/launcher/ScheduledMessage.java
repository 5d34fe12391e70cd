/*
 * Immutable record of one message: its id, timestamp, text and read flag.
 */
package app.launcher;

public final class ScheduledMessage {
    public final long id, timestamp; public final String text; public final boolean read;
    public ScheduledMessage(long id, long timestamp, String text, boolean read) {
        this.id = id; this.timestamp = timestamp; this.text = text; this.read = read;
    }
}
