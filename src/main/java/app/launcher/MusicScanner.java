/*
 * Runs one of two music jobs chosen by mode. Mode 0 reloads tracks through PlaybackManager,
 * updates the session and reports the track count to the callback. Any other mode walks external
 * storage for audio files, asks MediaScannerConnection to index them, and then schedules a mode-0
 * reload on the main handler. That reload sits behind a run-once guard shared by the
 * scan-completion counter, the scanFile failure path and a delayed post.
 */
package app.launcher;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import app.CodeInputCallback;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class MusicScanner implements Runnable {
    public final CodeInputCallback callback;
    public final Context context;
    public final int mode;

    public MusicScanner(Context context, CodeInputCallback codeInputCallback, int i) {
        this.mode = i;
        this.context = context;
        this.callback = codeInputCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Context context = this.context;
        CodeInputCallback codeInputCallback = this.callback;
        switch (this.mode) {
            case 0:
                Object obj = PlaybackManager.tracks;
                Intrinsics.checkNotNull(context);
                // Needs a non-null context; the count passed to invoke is the size of the
                // freshly loaded list.
                int size = PlaybackManager.loadTracks(context).size();
                PlaybackManager.updateSession();
                codeInputCallback.invoke(Integer.valueOf(size));
                return;
            default:
                ArrayList arrayList = new ArrayList();
                // Extensions, without dots, handed to scanFolder for selecting audio files.
                Set asSet = SetsKt.setOf(new String[]{"mp3", "m4a", "aac", "ogg", "oga", "opus", "flac", "wav", "amr", "wma", "mid", "midi"});
                // A failure partway through the walk is swallowed, keeping whatever paths were
                // already collected.
                try {
                    File externalStorageDirectory = Environment.getExternalStorageDirectory();
                    Intrinsics.checkNotNullExpressionValue(externalStorageDirectory, "getExternalStorageDirectory(...)");
                    PlaybackManager.scanFolder(arrayList, asSet, externalStorageDirectory, 0);
                } catch (Exception unused) {
                }
                DeferredTask2 deferredTask2 = new DeferredTask2(context, codeInputCallback, 1);
                // With nothing to scan no listener would fire, so the reload runs immediately.
                if (arrayList.isEmpty()) {
                    deferredTask2.invoke();
                    return;
                }
                // Starts at the file count; MediaScanCounter fires the guard when it reaches zero.
                AtomicInteger atomicInteger = new AtomicInteger(arrayList.size());
                AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                DeferredTask2 deferredTask22 = new DeferredTask2(atomicBoolean, deferredTask2, 0);
                try {
                    MediaScannerConnection.scanFile(context, (String[]) arrayList.toArray(new String[0]), null, new MediaScanCounter(atomicInteger, deferredTask22));
                } catch (Exception unused2) {
                    // If scanFile throws, no completions arrive, so the guard is invoked directly.
                    deferredTask22.invoke();
                }
                // Fallback posted 15000 ms later with the guard task; because the guard flips its
                // flag once, the reload runs at most once however many paths reach it.
                PlaybackManager.mainHandler.postDelayed(new ActionRunnable(2, deferredTask22), 15000L);
                return;
        }
    }
}
