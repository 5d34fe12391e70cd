/*
 * Runs one entry of the speed-dial options menu for a given slot: choosing a contact, typing a
 * number, or clearing the slot. Every branch first pops the options screen so that what follows
 * lands on the SpeedDialScreen.
 */
package app.actions;

import android.content.SharedPreferences;

import com.belnovio.launcher.MainActivity;

import app.launcher.AppPrefs;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class PhoneAction implements Function0 {
    /**
     * 0 opens the contact picker, 1 opens the number entry, and any other value clears the slot.
     */
    public final int action;
    public final SpeedDialScreen host;
    public final int slot;

    public PhoneAction(int slot, int action, SpeedDialScreen speedDialScreen) {
        this.action = action;
        this.host = speedDialScreen;
        this.slot = slot;
    }

    @Override
    public final Object invoke() {
        final SpeedDialScreen screen = this.host;
        final int slot = this.slot;
        switch (this.action) {
            case 0: {
                screen.host.popScreen();
                // The picker's callback saves the chosen number into this slot.
                PrefSaveAction onPicked = new PrefSaveAction(slot, 1, screen);
                MainActivity mainActivity = screen.host;
                mainActivity.openScreen(new ContactsScreen(mainActivity, onPicked));
                break;
            }
            case 1: {
                screen.host.popScreen();
                SharedPreferences prefs = AppPrefs.prefs;
                String simLabel = AppPrefs.getSimLabel(slot);
                // A slot with no stored value opens the entry field empty.
                String text = simLabel == null ? "" : simLabel;
                PrefSaveAction onSaved = new PrefSaveAction(slot, 0, screen);
                MainActivity mainActivity = screen.host;
                mainActivity.openScreen(new TextEntryPanel(mainActivity, "Номер:", text, true, false, null, onSaved, 48));
                break;
            }
            default: {
                screen.host.popScreen();
                SharedPreferences prefs = AppPrefs.prefs;
                AppPrefs.setSimLabel(slot, null);
                // Refreshes the screen so the cleared slot is redrawn.
                screen.onResume();
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
