/*
 * Action for SpeedDialScreen chosen by which; both variants first pop the top screen. Variant 0
 * then opens the reminder editor with no reminder, and any other value prunes the stored
 * reminders.
 */
package app.actions;

import app.launcher.SceneRenderer;
import app.launcher.ScheduledMessage;
import kotlin.Unit;
import java.util.ArrayList;
import kotlin.jvm.functions.Function0;

public final class ClearAction implements Function0 {
    public final int which;
    public final SpeedDialScreen screen;

    public ClearAction(SpeedDialScreen speedDialScreen, int which) {
        this.which = which;
        this.screen = speedDialScreen;
    }

    @Override
    public final Object invoke() {
        switch (this.which) {
            case 0:
                this.screen.host.popScreen();
                this.screen.editReminder(null);
                return Unit.INSTANCE;
            default:
                this.screen.host.popScreen();
                long now = System.currentTimeMillis();
                Iterable<ScheduledMessage> reminders = SceneRenderer.loadReminders();
                ArrayList arrayList = new ArrayList();
                for (Object obj : reminders) {
                    ScheduledMessage scheduledMessage = (ScheduledMessage) obj;
                    // Only unread reminders with a timestamp still in the future are kept; at now
                    // = 1000, a reminder at 1000 is dropped, as is any read one.
                    if (!scheduledMessage.read && scheduledMessage.timestamp > now) {
                        arrayList.add(obj);
                    }
                }
                SceneRenderer.saveReminders(arrayList);
                // onResume reloads the screen so removed reminders disappear.
                this.screen.onResume();
                return Unit.INSTANCE;
        }
    }
}
