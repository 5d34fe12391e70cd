/*
 * Drives the gallery's loading in two modes. Mode 0 queries the media list, either video or images
 * depending on videoMode, and posts ThumbnailLoader mode 1 with the result. Mode 1 runs after a
 * thumbnail batch: it clears loadingThumbs and, if the page is still running, loads thumbnails for
 * the visible items.
 */
package app.actions;

import java.util.ArrayList;

public final class LoadAppsRunnable implements Runnable {
    public final int kind;
    public final MediaGalleryPage page;

    public LoadAppsRunnable(MediaGalleryPage mediaGalleryPage, int i) {
        this.kind = i;
        this.page = mediaGalleryPage;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MediaGalleryPage mediaGalleryPage = this.page;
                ArrayList arrayListQueryMediaList = TelephonyMediaUtils.queryMediaList(mediaGalleryPage.host, mediaGalleryPage.videoMode);
                mediaGalleryPage.host.handler.post(new ThumbnailLoader(mediaGalleryPage, arrayListQueryMediaList));
                break;
            default:
                MediaGalleryPage mediaGalleryPage2 = this.page;
                // loadingThumbs is cleared before the running check, so it resets even on a
                // stopped page.
                mediaGalleryPage2.loadingThumbs = false;
                if (mediaGalleryPage2.running) {
                    mediaGalleryPage2.loadVisibleThumbs();
                }
                break;
        }
    }
}
