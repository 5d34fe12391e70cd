/*
 * One photo or video from MediaStore, as TelephonyMediaUtils.queryMediaList reads it: content uri,
 * file name (title), date taken in ms, size in bytes, folder (bucket) name, pixel width and height,
 * and the play length in ms (0 for photos). The gallery, photo viewer and video player read it.
 */
package app.actions;

import android.net.Uri;

public final class CallRecord {
    public final Uri uri;
    public final String title;
    public final long dateTaken;
    public final long size;
    public final String folder;
    public final int width;
    public final int height;
    public final long duration;

    public CallRecord(Uri uri, String title, long dateTaken, long size, String folder, int width, int height, long duration) {
        this.uri = uri;
        this.title = title;
        this.dateTaken = dateTaken;
        this.size = size;
        this.folder = folder;
        this.width = width;
        this.height = height;
        this.duration = duration;
    }
}
