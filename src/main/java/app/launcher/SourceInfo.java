/*
 * Immutable record set once by the constructor. Parameters map to fields as sessionId to id, name
 * to title, encoding to path and tag to label.
 */
package app.launcher;

import java.net.URL;

public final class SourceInfo {
    public final int id;
    public final String title;
    public final URL url;
    public final String path;
    public final String label;

    public SourceInfo(int sessionId, String name, URL url, String encoding, String tag) {
        this.id = sessionId;
        this.title = name;
        this.url = url;
        this.path = encoding;
        this.label = tag;
    }
}
