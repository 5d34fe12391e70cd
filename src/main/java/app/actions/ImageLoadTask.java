/*
 * Decodes a photo off the UI thread and installs it in a PhotoViewer. A kind 0 instance runs in
 * the background, decodes the CallRecord's uri and posts a kind 1 instance carrying the bitmap to
 * the host handler. The kind 1 instance accepts the bitmap only if the viewer is still running and
 * its loadCounter still equals the counter captured when loading began. This means results from
 * superseded loads are thrown away.
 */
package app.actions;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;

import kotlin.jvm.internal.Intrinsics;

public final class ImageLoadTask implements Runnable {
    public final /* synthetic */ int kind;
    public final PhotoViewer owner;
    /**
     * Snapshot of the load counter taken when the load was requested, compared later with
     * owner.loadCounter.
     */
    public final /* synthetic */ int value;
    /**
     * Holds the CallRecord for kind 0 and the decoded Bitmap, or null, for kind 1.
     */
    public final /* synthetic */ Object value2;

    public /* synthetic */ ImageLoadTask(PhotoViewer photoViewer, CallRecord callRecord, int i) {
        this.kind = 0;
        this.owner = photoViewer;
        this.value2 = callRecord;
        this.value = i;
    }

    public /* synthetic */ ImageLoadTask(PhotoViewer photoViewer, int i, Bitmap bitmap) {
        this.kind = 1;
        this.owner = photoViewer;
        this.value = i;
        this.value2 = bitmap;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Bitmap bitmap = null;
        switch (this.kind) {
            case 0:
                PhotoViewer photoViewer = this.owner;
                CallRecord callRecord = (CallRecord) this.value2;
                try {
                    ImageDecoder.Source createSource = ImageDecoder.createSource(photoViewer.host.getContentResolver(), callRecord.uri);
                    Intrinsics.checkNotNullExpressionValue(createSource, "createSource(...)");
                    // Any decode failure leaves bitmap null; the result is still posted so the
                    // viewer can mark the load as failed.
                    bitmap = ImageDecoder.decodeBitmap(createSource, new SampleSizeListener());
                } catch (Throwable th) {
                }
                // Hand the decoded bitmap back to the UI thread.
                photoViewer.host.handler.post(new ImageLoadTask(photoViewer, this.value, bitmap));
                break;
            default:
                PhotoViewer photoViewer2 = this.owner;
                int i3 = this.value;
                Bitmap bitmap2 = (Bitmap) this.value2;
                // Example: loads 4 and then 5 are requested; when load 4's result arrives
                // loadCounter is already 5, so its bitmap is recycled instead of shown.
                if (photoViewer2.running && i3 == photoViewer2.loadCounter) {
                    Bitmap bitmap3 = photoViewer2.bitmap;
                    if (bitmap3 != null) {
                        // The previous bitmap is recycled before being replaced, so only one
                        // decoded image is kept.
                        bitmap3.recycle();
                    }
                    photoViewer2.bitmap = bitmap2;
                    // loadedIndex is taken from the viewer's current index at delivery time.
                    photoViewer2.loadedIndex = photoViewer2.index;
                    photoViewer2.loadFailed = bitmap2 == null;
                    photoViewer2.refresh();
                } else {
                    // Stale bitmaps are recycled right away, since nothing else holds them.
                    if (bitmap2 != null) {
                        bitmap2.recycle();
                    }
                }
                break;
        }
    }
}
