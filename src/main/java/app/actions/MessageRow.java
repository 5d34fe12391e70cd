/*
 * Holds one entry of a message list: the SMS, a title, its lines of text, the bubble width and
 * the height.
 */
package app.actions;

import app.calls.Sms;
import java.util.List;

public final class MessageRow {
    public final Sms sms;
    public final String title;
    /**
     * Declared as Object, but the only constructor fills it from a List.
     */
    public final Object lines;
    public final float width;
    public final float height;

    public MessageRow(Sms sms, String title, List lines, float width, float height) {
        this.sms = sms;
        this.title = title;
        this.lines = lines;
        this.width = width;
        this.height = height;
    }
}
