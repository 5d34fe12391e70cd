/*
 * Watches display changes and, for display 0 only, re-reads that display's state and calls
 * MainActivity.onScreenOff when the state is 1, 3 or 4; display additions and removals are ignored.
 */
package app;

import android.hardware.display.DisplayManager;
import android.view.Display;

import com.belnovio.launcher.MainActivity;

public final class DisplayStateListener implements DisplayManager.DisplayListener {
    public final MainActivity activity;

    public DisplayStateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override // android.hardware.display.DisplayManager.DisplayListener
    public final void onDisplayAdded(int i) {
    }

    @Override // android.hardware.display.DisplayManager.DisplayListener
    public final void onDisplayChanged(int displayId) {
        if (displayId != 0) {
            return;
        }
        MainActivity activity = this.activity;
        // getDisplay can return null if the display is gone by the time the event is handled, and
        // then the state check is skipped.
        Display display = activity.getSystemService(DisplayManager.class).getDisplay(displayId);
        if (display != null) {
            int state = display.getState();
            if (state == 1 || state == 3 || state == 4) {
                MainActivity.onScreenOff(activity);
            }
        }
    }

    @Override // android.hardware.display.DisplayManager.DisplayListener
    public final void onDisplayRemoved(int i) {
    }
}
