/*
 * Debounces updates on the main thread: each scheduleUpdate cancels any pending run of the shared
 * TaskRunnable (id 5) and posts it again 150 ms later, so calls at 0 and 100 ms give one run
 * near 250 ms.
 */
package app.launcher;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArraySet;

public abstract class DelayedRunner {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();
    public static final TaskRunnable updater = new TaskRunnable(5);

    public static void scheduleUpdate() {
        Handler handler = mainHandler;
        TaskRunnable contactsScreen = updater;
        handler.removeCallbacks(contactsScreen);
        handler.postDelayed(contactsScreen, 150L);
    }
}
