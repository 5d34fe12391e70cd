/*
 * Each change callback, delivered on the Handler given to the constructor, reloads the lock screen
 * settings and redraws, whatever the selfChange flag says.
 */
package app.actions;

import android.database.ContentObserver;
import android.os.Handler;

// Reloads the lock screen settings when the observed content changes.
public final class SettingsObserver extends ContentObserver {
    public final LockScreen lockScreen;

    public SettingsObserver(LockScreen lockScreen, Handler handler) {
        super(handler);
        this.lockScreen = lockScreen;
    }

    @Override // android.database.ContentObserver
    public final void onChange(boolean z) {
        LockScreen lockScreen = this.lockScreen;
        lockScreen.reloadSettings();
        lockScreen.invalidate();
    }
}
