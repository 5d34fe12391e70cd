/*
 * Reports an outcome for a phone number. Kind 0 shows a delivered or not-delivered toast with the
 * contact's name and refreshes an open MessagesScreen. Kind 1 removes the NetSwitchService overlay
 * and hands the result to the pending matchCallback. The constructor used sets the kind, and the
 * two constructors differ only in the order of the boolean and String arguments.
 */
package app;

import android.content.ContextWrapper;

import app.actions.MessagesScreen;
import app.calls.ContactsProvider;
import app.launcher.BaseKeyHandler;
import app.launcher.SimSwitchCallback;

import com.belnovio.launcher.MainActivity;
import com.belnovio.launcher.core.NetSwitchService;

import format.PhoneUtilsKt;

public final class DeliveryNotifyTask implements Runnable {
    public final int kind;
    /**
     * Holds either the MainActivity or the NetSwitchService, and run() casts it back according to
     * kind.
     */
    public final ContextWrapper context;
    public final String number;
    public final boolean delivered;

    public DeliveryNotifyTask(MainActivity context, String number, boolean delivered) {
        this.kind = 0;
        this.context = context;
        this.number = number;
        this.delivered = delivered;
    }

    public DeliveryNotifyTask(NetSwitchService context, boolean delivered, String number) {
        this.kind = 1;
        this.context = context;
        this.delivered = delivered;
        this.number = number;
    }

    @Override
    public final void run() {
        MessagesScreen messagesScreen = null;
        switch (this.kind) {
            case 0:
                {
                    MainActivity mainActivity = (MainActivity) this.context;
                    String str = this.number;
                    String lookupNameByNumber = ContactsProvider.lookupNameByNumber(mainActivity, str);
                    // The contact name is preferred; with no match, the number is shown after
                    // PhoneUtilsKt normalizes it.
                    String name = lookupNameByNumber == null ? PhoneUtilsKt.normalizePhoneNumber(str) : lookupNameByNumber;
                    MainActivity.showToast(mainActivity,
                            (this.delivered ? "Доставлено: " : "Не доставлено: ").concat(name),
                            1500L, 4);
                    BaseKeyHandler currentScreen = mainActivity.currentScreen();
                    if (currentScreen instanceof MessagesScreen) {
                        messagesScreen = (MessagesScreen) currentScreen;
                    }
                    // Only a MessagesScreen on top is resumed; other screens are left as they are.
                    if (messagesScreen != null) {
                        messagesScreen.onResume();
                    }
                    return;
                }
            default:
                {
                    ((NetSwitchService) this.context).removeOverlay();
                    SimSwitchCallback simSwitchCallback = NetSwitchService.matchCallback;
                    // The callback gets delivered and number in that order. It is cleared
                    // afterwards, so each stored callback fires at most once here, and a null
                    // callback is skipped but still reset.
                    if (simSwitchCallback != null) {
                        simSwitchCallback.invoke(this.delivered, this.number);
                    }
                    NetSwitchService.matchCallback = null;
                    return;
                }
        }
    }
}
