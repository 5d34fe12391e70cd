/*
 * Runnable whose taskId picks one of several fixed jobs: stopping playback, running the callbacks
 * in PlaybackManager.scannedTracks, advancing playback, removing the view held in
 * SceneRenderer.storage, or, for any other id, running every DelayedRunner listener.
 */
package app.launcher;

import android.view.View;
import android.view.WindowManager;

import collections.ListUtils;

import java.util.Iterator;

import tasks.Task;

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
                Object lock = PlaybackManager.lock;
                PlaybackManager.pause();
                return;
            }
            case 1:
                Iterator it = ListUtils.toList(PlaybackManager.scannedTracks).iterator();
                while (it.hasNext()) {
                    ((Task) it.next()).run();
                }
                return;
            case 2: {
                Object lock = PlaybackManager.lock;
                PlaybackManager.playNext(false);
                return;
            }
            case 3: {
                Object lock = PlaybackManager.lock;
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
                    Task task = (Task) it2.next();
                    // Each listener runs in its own try so one failure does not stop the rest.
                    try {
                        task.run();
                    } catch (Exception ignored) {
                    }
                }
                return;
        }
    }
}
