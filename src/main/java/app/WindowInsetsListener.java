/*
 * Reacts to window inset changes on the launcher's view. In kiosk mode, whenever the status bar or
 * navigation bar is reported visible, it reschedules the activity's startup task on the activity
 * handler, then lets the view apply the insets as usual.
 */
package app;

import android.os.Handler;
import android.view.View;
import android.view.WindowInsets;

import app.launcher.AppPrefs;

import com.belnovio.launcher.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
    public final MainActivity activity;

    public WindowInsetsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        int i = MainActivity.DEFAULT_MODE;
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(insets, "insets");
        if (AppPrefs.isKiosk() && (insets.isVisible(WindowInsets.Type.statusBars()) || insets.isVisible(WindowInsets.Type.navigationBars()))) {
            MainActivity activity = this.activity;
            Handler handler = activity.handler;
            MainActivityTask mainActivityTask = activity.startupRunnable;
            // Removing before posting keeps at most one queued copy of the task, so a burst of
            // inset events runs it once more rather than many times.
            handler.removeCallbacks(mainActivityTask);
            activity.handler.post(mainActivityTask);
        }
        return v.onApplyWindowInsets(insets);
    }
}
