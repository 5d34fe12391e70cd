/*
 * Counts down once per completed media scan and runs the done task when the count reaches zero.
 */
package app.launcher;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.concurrent.atomic.AtomicInteger;

public final class MediaScanCounter implements MediaScannerConnection.OnScanCompletedListener {
    public final DeferredTask2 done;
    public final AtomicInteger remaining;

    public MediaScanCounter(AtomicInteger atomicInteger, DeferredTask2 deferredTask2) {
        this.remaining = atomicInteger;
        this.done = deferredTask2;
    }

    @Override // android.media.MediaScannerConnection.OnScanCompletedListener
    public final void onScanCompleted(String p0, Uri p1) {
        // Callbacks arriving after zero also invoke done; the kind-0 guard MusicScanner passes in
        // turns those into no-ops.
        if (this.remaining.decrementAndGet() <= 0) {
            this.done.invoke();
        }
    }
}
