/*
 * Runs one of two gallery commands on a MediaGalleryPage, chosen by kind. Kind 0 flips the sort
 * order and rebuilds the shown list from data already loaded; any other value drops cached bitmaps
 * and starts a reload on a new thread. Both call host.popScreen() first.
 */
package app.actions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StateAction implements Function0 {

    public final int kind;

    public final MediaGalleryPage owner;

    public StateAction(MediaGalleryPage galleryPage, int kind) {
        this.kind = kind;
        this.owner = galleryPage;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                MediaGalleryPage galleryPage = this.owner;
                galleryPage.host.popScreen();
                galleryPage.oldestFirst = !galleryPage.oldestFirst;
                galleryPage.applyFilter();
                galleryPage.refresh();
                galleryPage.loadVisibleThumbs();
                return Unit.INSTANCE;
            default:
                MediaGalleryPage galleryPage2 = this.owner;
                galleryPage2.host.popScreen();
                galleryPage2.bitmapCache.clear();
                // loadStarted is set before the thread starts, so it is already true while the
                // load runs.
                galleryPage2.loadStarted = true;
                new Thread(new LoadAppsRunnable(galleryPage2, 0)).start();
                return Unit.INSTANCE;
        }
    }
}
