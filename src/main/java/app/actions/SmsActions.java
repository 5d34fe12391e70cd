/*
 * Runs one action on a single SMS from the messages screen, chosen by the integer kind passed to
 * the constructor. Kinds 0 to 3 first pop the current screen. They then resend the message (delete
 * it, then send the body again to the screen's phone), show its details, ask for confirmation
 * before deleting, or open a dialog seeded with the body. Any other kind deletes the message
 * straight away. The confirmation prompt is given a new instance with kind 4, so accepting it runs
 * the default branch.
 */
package app.actions;

import android.content.ContentUris;
import android.content.Context;
import android.provider.Telephony;

import app.calls.Sms;
import app.calls.SmsSender;
import app.launcher.ScrollingTextElement;
import app.launcher.SettingsAction;
import app.launcher.Translator;
import app.launcher.YesNoPrompt;
import kotlin.jvm.internal.Intrinsics;
import com.belnovio.launcher.MainActivity;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SmsActions implements Function0 {
    /**
     * Selects the branch in call(); every value above 3 behaves as a plain delete.
     */
    public final int kind;
    public final MessagesScreen screen;
    public final Sms message;

    public SmsActions(MessagesScreen messagesScreen, Sms smsMessage, int kind) {
        this.kind = kind;
        this.screen = messagesScreen;
        this.message = smsMessage;
    }

    @Override
    public final Object invoke() {
        Sms message;
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                message = this.message;
                MessagesScreen activity = this.screen;
                // Kinds 0 to 3 pop the screen before doing their work; the default branch does not
                // pop anything.
                activity.host.popScreen();
                long id = message.id;
                Context ctx = activity.host;
                Intrinsics.checkNotNullParameter(ctx, "ctx");
                // Delete failures are swallowed, so the resend still goes out even if the old copy
                // remains in the SMS provider.
                try {
                    ctx.getContentResolver().delete(ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, id), null, null);
                } catch (Exception unused) {
                }
                // The listener is a static field on SmsSender, so each resend replaces the
                // previous listener; it is assigned before sendText is called.
                SmsSender.listener = new SettingsAction(4, activity);
                SmsSender.sendText(ctx, activity.phone, message.body);
                // onResume runs after both the delete and the send have been issued.
                activity.onResume();
                return unit;
            case 1:
                message = this.message;
                MessagesScreen activity2 = this.screen;
                activity2.host.popScreen();
                List languages = Translator.languages;
                StringBuilder sb = new StringBuilder();
                // An inbox message gets the incoming label and every other message the outgoing
                // one; both labels pass through the translator.
                String str = message.isInbox() ? "Входящее" : "Исходящее";
                sb.append(Translator.translate(str));
                sb.append("\n");
                sb.append(DateUtils.formatRelativeDate(message.date));
                sb.append("\n");
                // The details text is built as direction, formatted date, the statusText label, a
                // blank line, then the body.
                String label = MessagesScreen.statusText(message);
                sb.append(Translator.translate(label));
                sb.append("\n\n");
                sb.append(message.body);
                String text = sb.toString();
                MainActivity host = activity2.host;
                host.openScreen(new ScrollingTextElement(host, "Подробно", text, false));
                return unit;
            case 2:
                message = this.message;
                MessagesScreen activity3 = this.screen;
                activity3.host.popScreen();
                // Kind 4 falls into the default branch, which deletes without popping another
                // screen.
                SmsActions action = new SmsActions(activity3, message, 4);
                MainActivity host2 = activity3.host;
                host2.openScreen(new YesNoPrompt(host2, "Удалить сообщение?", action));
                return unit;
            case 3:
                message = this.message;
                MessagesScreen activity4 = this.screen;
                activity4.host.popScreen();
                String body = message.body;
                MainActivity host3 = activity4.host;
                // The message body becomes the dialog's first text argument, and the second
                // argument is empty.
                host3.openScreen(new SmsComposer(host3, body, ""));
                return unit;
            default:
                message = this.message;
                MessagesScreen activity5 = this.screen;
                // This is the same provider delete as kind 0, with no resend; onResume follows.
                long id2 = message.id;
                Context ctx2 = activity5.host;
                Intrinsics.checkNotNullParameter(ctx2, "ctx");
                try {
                    ctx2.getContentResolver().delete(ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, id2), null, null);
                } catch (Exception unused2) {
                }
                activity5.onResume();
                return unit;
        }
    }
}
