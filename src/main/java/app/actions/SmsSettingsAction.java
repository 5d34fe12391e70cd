/*
 * Runs one entry of the SMS settings menu, with the entry chosen by the index given at
 * construction. Two entries flip boolean preferences and refresh the owning menu, one opens a SIM
 * picker whose result goes to SettingsAction code 13, and the rest open nested menus for
 * auto-reply and messengers.
 */
package app.actions;

import app.launcher.AppPrefs;
import app.launcher.BaseKeyHandler;
import app.launcher.SettingsAction;

import com.belnovio.launcher.MainActivity;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class SmsSettingsAction implements Function0 {
    public final int index;
    public final MenuScreen owner;

    public SmsSettingsAction(MenuScreen owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                // Delivery reports default to off, so the first press enables them.
                AppPrefs.putBoolean2("sms_delivery", !AppPrefs.getBoolean2("sms_delivery", false));
                this.owner.onResume();
                return Unit.INSTANCE;
            case 1:
                // Chats default to on, so the first press turns them off.
                AppPrefs.putBoolean2("sms_chats", !AppPrefs.getBoolean2("sms_chats", true));
                this.owner.onResume();
                return Unit.INSTANCE;
            case 2:
                BaseKeyHandler baseKeyHandler = this.owner;
                MainActivity mainActivity = baseKeyHandler.host;
                // The stored SIM value is shifted by one to index the label list, so a stored -1
                // preselects the first label.
                TelephonyMediaUtils.showOptionDialog(mainActivity, "SIM для SMS", TelephonyMediaUtils.getSimLabels(mainActivity), AppPrefs.getSimSms() + 1, new SettingsAction(13, baseKeyHandler));
                return Unit.INSTANCE;
            case 3: {
                MainActivity parent = this.owner.host;
                // The two nested menus differ only by title and their final constructor argument,
                // 4 here and 13 below.
                parent.openScreen(new MenuScreen(parent, "Автоответ SMS", null, false, 12, 4));
                return Unit.INSTANCE;
            }
            // Every index from 4 upward opens the messengers menu.
            default: {
                MainActivity parent = this.owner.host;
                parent.openScreen(new MenuScreen(parent, "Мессенджеры", null, false, 12, 13));
                return Unit.INSTANCE;
            }
        }
    }
}
