/*
 * Shows an update prompt on top of the host's screen stack. Pressing END or dismissing the prompt
 * stores a snooze deadline in preferences and closes it. Cancel instead replaces the prompt with
 * an UpdateScreen.
 */
package app.actions;

import app.launcher.KeyCode;
import app.launcher.ScrollingTextElement;

/** Предложение обновиться: «Позже» откладывает напоминание на 6 часов, «Обновить» открывает экран обновления. */
public final class UpdateSnoozeDialog extends ScrollingTextElement {
    public UpdateSnoozeDialog(com.belnovio.launcher.MainActivity mainActivity, String title, String message, boolean flag) {
        super(mainActivity, title, message, flag);
    }

    @Override
    public String getBackLabel() {
        return "Позже";
    }

    @Override
    public String getActionLabel() {
        return "Обновить";
    }

    @Override
    public boolean onKey(KeyCode keyCode, boolean flag) {
        // Only END is intercepted here; every other key keeps the base element's handling.
        if (keyCode != KeyCode.END) {
            return super.onKey(keyCode, flag);
        }
        android.content.SharedPreferences.Editor edit = app.launcher.AppPrefs.getPrefs().edit();
        // 21600000 ms is 6 × 3600 × 1000, i.e. six hours. The stored value is an absolute deadline
        // in epoch milliseconds, not a duration.
        edit.putLong("poll_snooze", System.currentTimeMillis() + 21600000L).apply();
        this.host.popScreen();
        return true;
    }

    @Override
    public void onAction() {
        com.belnovio.launcher.MainActivity mainActivity = this.host;
        // The prompt is popped before UpdateScreen is pushed, so it does not remain underneath the
        // update screen.
        mainActivity.popScreen();
        mainActivity.openScreen(new UpdateScreen(mainActivity, true));
    }

    @Override
    public void onBack() {
        android.content.SharedPreferences.Editor edit = app.launcher.AppPrefs.getPrefs().edit();
        // This writes the same key and deadline as the END path, so both ways of declining snooze
        // alike.
        edit.putLong("poll_snooze", System.currentTimeMillis() + 21600000L).apply();
        this.host.popScreen();
    }
}
