/*
 * One messenger/app notification kept by NotificationStore (app_notices.json): its id, package,
 * app name, title, text, post time, read flag and notification key. read is the only mutable
 * field (set when the notice is opened, then saved). The other names some screens read are
 * read-only copies: label and rawBody (the notices list's second line) of app, sender (who wrote)
 * of title, packageName of pkg, body of text; keySuffix, the second half of the "key|suffix" lines
 * in app_notices_gone.txt, is the post time.
 */
package app.launcher;

public final class NoteRecord {
    public final long id;
    public final String pkg;
    public final String app;
    public final String title;
    public final String text;
    public final long time;
    public boolean read;
    public final String key;

    public final String packageName;
    public final String label;
    public final String sender;
    public final String body;
    public final String rawBody;
    public final long keySuffix;

    public NoteRecord(long id, String pkg, String app, String title, String text, long time, boolean read, String key) {
        this.id = id;
        this.pkg = pkg;
        this.app = app;
        this.title = title;
        this.text = text;
        this.time = time;
        this.read = read;
        this.key = key;
        this.packageName = pkg;
        this.label = app;
        this.sender = title;
        this.body = text;
        this.rawBody = app;
        this.keySuffix = time;
    }
}
