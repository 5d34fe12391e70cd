/*
 * Runs the edit or delete choice for one scheduled message on a SpeedDialScreen, closing the top
 * screen first in both cases. Deleting reloads the full list from SceneRenderer, saves it without
 * the entry and schedules the alarms again.
 */
package app.actions;

import app.launcher.ScheduledMessage;
import app.launcher.SceneRenderer;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Правка или удаление запланированного сообщения. */
public final class ClearEntriesTask implements Function0 {
    public final int kind; // 0 = правка, иначе удаление
    public final SpeedDialScreen owner;
    public final ScheduledMessage entry;

    public ClearEntriesTask(SpeedDialScreen owner, ScheduledMessage entry, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    public Object invoke() {
        SpeedDialScreen speedDialScreen = this.owner;
        switch (kind) {
            case 0:
                speedDialScreen.host.popScreen();
                speedDialScreen.editReminder(entry);
                return Unit.INSTANCE;
            default:
                speedDialScreen.host.popScreen();
                ArrayList<ScheduledMessage> kept = new ArrayList<>();
                for (Object item : SceneRenderer.loadReminders()) {
                    // Matching is by id against a fresh load, so every stored entry that shares
                    // this id is dropped, not only the object held here.
                    if (((ScheduledMessage) item).id != entry.id) {
                        kept.add((ScheduledMessage) item);
                    }
                }
                SceneRenderer.saveReminders(kept);
                // Alarms are scheduled again after saving, so that scheduling works from the
                // shortened list.
                SceneRenderer.scheduleAlarms(speedDialScreen.host);
                speedDialScreen.onResume();
                return Unit.INSTANCE;
        }
    }
}
