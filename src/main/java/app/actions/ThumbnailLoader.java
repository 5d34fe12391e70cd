/*
 * Loads the media gallery in two steps on the page's host handler. The second constructor (mode 1)
 * installs a freshly queried item list as allItems, reapplies the filter, refreshes and starts
 * thumbnail loading. The first constructor (mode 0) walks a batch of URIs and loads a 200x200
 * thumbnail for each, posting every result back to the handler. When the batch ends it posts
 * LoadAppsRunnable mode 1. Both modes check the page's running flag.
 */
package app.actions;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Size;

import app.TaskRunnable;

import java.util.ArrayList;
import java.util.Iterator;

public final class ThumbnailLoader implements Runnable {
    public final int kind;
    public final MediaGalleryPage page;
    public final ArrayList items;

    /**
     * The two constructors take the same arguments in swapped order, and that order alone sets the
     * mode.
     */
    public ThumbnailLoader(ArrayList list, MediaGalleryPage mediaGalleryPage) {
        this.kind = 0;
        this.items = list;
        this.page = mediaGalleryPage;
    }

    public ThumbnailLoader(MediaGalleryPage mediaGalleryPage, ArrayList list) {
        this.kind = 1;
        this.page = mediaGalleryPage;
        this.items = list;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MediaGalleryPage mediaGalleryPage = this.page;
                Iterator<Uri> it = this.items.iterator();
                while (it.hasNext()) {
                    Uri next = it.next();
                    // running is checked before each URI, so a stopped page ends the batch early,
                    // though the completion runnable below is still posted.
                    if (!mediaGalleryPage.running) {
                        break;
                    }
                    Bitmap bitmapLoadThumbnail = null;
                    // A thumbnail that fails to load or comes back null is skipped without ending
                    // the batch.
                    try {
                        bitmapLoadThumbnail = mediaGalleryPage.host.getContentResolver().loadThumbnail(next, new Size(200, 200), null);
                    } catch (Exception e) {
                    }
                    if (bitmapLoadThumbnail != null) {
                        mediaGalleryPage.host.handler.post(new TaskRunnable(mediaGalleryPage, next, bitmapLoadThumbnail, 7));
                    }
                }
                mediaGalleryPage.host.handler.post(new LoadAppsRunnable(mediaGalleryPage, 1));
                break;
            default:
                MediaGalleryPage mediaGalleryPage2 = this.page;
                if (mediaGalleryPage2.running) {
                    mediaGalleryPage2.allItems = this.items;
                    mediaGalleryPage2.applyFilter();
                    mediaGalleryPage2.refresh();
                    mediaGalleryPage2.loadVisibleThumbs();
                }
                break;
        }
    }
}
