/*
 * Carries out one action for an SMS row, chosen by kind. The actions are: a composer with empty
 * text to the sender's address, the sender's conversation, a call to the sender, a composer
 * prefilled with the body and no address, a delete prompt, or a name entry for the address. Every
 * branch calls host.popScreen() first except the delete, which dismisses after the delete attempt.
 */
package app.actions;

import android.content.ContentUris;
import android.provider.Telephony;

import app.launcher.YesNoPrompt;

import com.belnovio.launcher.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SmsActionItem implements Function0 {

    public final int kind;

    public final SmsItem owner;

    public SmsActionItem(SmsItem item, int kind) {
        this.kind = kind;
        this.owner = item;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                SmsItem item = this.owner;
                item.host.popScreen();
                String address = item.sms.address;
                MainActivity host = item.host;
                host.openScreen(new SmsComposer(host, "", address));
                return Unit.INSTANCE;
            }
            case 1: {
                SmsItem item = this.owner;
                item.host.popScreen();
                String address = item.sms.address;
                MainActivity host = item.host;
                host.openScreen(new MessagesScreen(host, address));
                return Unit.INSTANCE;
            }
            case 2: {
                SmsItem item = this.owner;
                item.host.popScreen();
                TelephonyMediaUtils.checkCallPermission(item.host, item.sms.address);
                return Unit.INSTANCE;
            }
            case 3: {
                SmsItem item = this.owner;
                item.host.popScreen();
                String body = item.sms.body;
                MainActivity host = item.host;
                host.openScreen(new SmsComposer(host, body, ""));
                return Unit.INSTANCE;
            }
            case 4: {
                SmsItem item = this.owner;
                item.host.popScreen();
                // The prompt's confirm action is a second SmsActionItem of kind 6, which lands in
                // the default branch and performs the delete.
                SmsActionItem confirm = new SmsActionItem(item, 6);
                MainActivity host = item.host;
                host.openScreen(new YesNoPrompt(host, "Удалить сообщение?", confirm));
                return Unit.INSTANCE;
            }
            case 5: {
                SmsItem item = this.owner;
                item.host.popScreen();
                String address = item.sms.address;
                MainActivity host = item.host;
                ContactInputCallback callback = new ContactInputCallback(host, address, 1);
                host.openScreen(new TextEntryPanel(host, "Имя:", "", false, false, null, callback, 56));
                return Unit.INSTANCE;
            }
            // Reached by kind 6 from the prompt and by any kind not listed above. The toast
            // reports whether the delete succeeded.
            default: {
                SmsItem item = this.owner;
                MainActivity host = item.host;
                long id = item.sms.id;
                // A failed delete is reported in the toast
                boolean deleted = false;
                try {
                    deleted = host.getContentResolver().delete(ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, id), null, null) > 0;
                } catch (Exception ignored) {
                }
                MainActivity host2 = item.host;
                host2.popScreen();
                MainActivity.showToast(host2, deleted ? "Удалено" : "Не удалось удалить", 0L, 6);
                return Unit.INSTANCE;
            }
        }
    }
}
