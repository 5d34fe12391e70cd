/*
 * Runnable whose taskId picks one of several fixed jobs: stopping playback, running the callbacks
 * in PlaybackManager.scannedTracks, advancing playback, removing the view held in
 * SceneRenderer.storage, or, for any other id, running every DelayedRunner listener.
 */
package app.launcher;

import android.view.View;
import android.view.WindowManager;

import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class TaskRunnable implements Runnable {
    public final int taskId;

    public TaskRunnable(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0: {
                // The sleep deadline is cleared before pausing.
                PlaybackManager.sleepDeadline = 0L;
                Object lock = PlaybackManager.INSTANCE;
                PlaybackManager.pause();
                return;
            }
            case 1:
                Iterator it = CollectionsKt.toList(PlaybackManager.scannedTracks).iterator();
                while (it.hasNext()) {
                    ((Function0) it.next()).invoke();
                }
                return;
            case 2: {
                Object lock = PlaybackManager.INSTANCE;
                PlaybackManager.playNext(false);
                return;
            }
            case 3: {
                Object lock = PlaybackManager.INSTANCE;
                PlaybackManager.playNext(false);
                return;
            }
            case 4:
                View view = SceneRenderer.storage;
                if (view != null) {
                    try {
                        // The field is emptied before removal, so a second run finds null and does
                        // nothing even if removeView throws.
                        SceneRenderer.storage = null;
                        WindowManager wm = view.getContext().getSystemService(WindowManager.class);
                        wm.removeView(view);
                    } catch (Exception e) {
                    }
                    return;
                }
                return;
            default:
                Iterator it2 = DelayedRunner.listeners.iterator();
                while (it2.hasNext()) {
                    Function0 task = (Function0) it2.next();
                    // Each listener runs in its own try so one failure does not stop the rest.
                    try {
                        task.invoke();
                    } catch (Exception ignored) {
                    }
                }
                return;
        }
    }
}
