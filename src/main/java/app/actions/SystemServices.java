/*
 * Thumbnail loading for the photo and video gallery: asks the ContentResolver for a square
 * thumbnail of the given size and returns null when it cannot be made.
 */
package app.actions;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Size;

public abstract class SystemServices {

    public static Bitmap loadVideoThumbnail(ContentResolver cr, Uri uri, int size) {
        return loadMediaThumbnail(cr, uri, size);
    }

    public static Bitmap loadMediaThumbnail(ContentResolver cr, Uri uri, int size) {
        try {
            return cr.loadThumbnail(uri, new Size(size, size), null);
        } catch (Exception e) {
            return null;
        }
    }
}
