/*
 * Shows one inbox message as a scrolling text screen with its body, its end time and a count of
 * other waiting messages. Pressing END or dismissing snoozes the inbox for one hour by writing a
 * future timestamp to preferences. Cancelling marks the message read: every stored message with
 * the same start time is removed, a background task is started for it, and the next message, if
 * any, opens in a new dialog. The message list is shared through the controller singleton and is
 * changed here only while that object is locked.
 */
package app.actions;

import android.content.Context;

import app.launcher.AppController;
import app.launcher.AppPrefs;
import app.launcher.DeferredTask3;
import app.launcher.KeyCode;
import app.launcher.ScrollingTextElement;
import app.launcher.TimedLabel;
import app.launcher.Translator;
import com.belnovio.launcher.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class InboxMessageDialog extends ScrollingTextElement {
    public final TimedLabel message;

    public InboxMessageDialog(MainActivity host, TimedLabel message) {
        // The title and body are built before the superclass constructor runs, so the helpers are
        // static, and the extra-messages note counts the list as it is at construction time.
        super(host, nameOrDefault(message.displayString), message.elementHint + "\n\n" + formatTime(message.endTime) + moreMessages(), false);
        Intrinsics.checkNotNullParameter(host, "host");
        this.message = message;
    }

    @Override
    public final boolean onKey(KeyCode key, boolean longPress) {
        if (key == KeyCode.END) {
            // 3,600,000 ms is one hour, so END and onBack both snooze until an hour from now.
            long until = System.currentTimeMillis() + 3600000L;
            AppPrefs.getPrefs().edit().putLong("inbox_snooze", until).apply();
            this.host.popScreen();
            return true;
        }
        return super.onKey(key, longPress);
    }

    @Override
    public final void onAction() {
        AppController controller = AppController.instance;
        Context ctx = this.host;
        long startTime = this.message.startTime;
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        // Filtering is by start time, so every message sharing that start time is dropped, not
        // only this one, and the list is replaced as a whole under the lock.
        synchronized (controller) {
            Iterable labels = AppController.getMessages();
            Collection out = new ArrayList();
            Iterator iter = labels.iterator();
            while (iter.hasNext()) {
                Object item = iter.next();
                TimedLabel label = (TimedLabel) item;
                if (label.startTime != startTime) {
                    out.add(item);
                }
            }
            AppController.setMessages((List) out);
        }
        Context appCtx = ctx.getApplicationContext();
        new Thread(new DeferredTask3(appCtx, startTime, 1)).start();
        // This screen is popped before the next message is fetched, so the follow-up dialog takes
        // its place on the stack.
        this.host.popScreen();
        TimedLabel next = AppController.instance.nextMessage();
        if (next != null) {
            MainActivity activity = this.host;
            activity.openScreen(new InboxMessageDialog(activity, next));
        }
    }

    @Override
    public final String getActionLabel() {
        return "Прочитано";
    }

    @Override
    public final String getBackLabel() {
        return "Позже";
    }

    @Override
    public final void onBack() {
        long until = System.currentTimeMillis() + 3600000L;
        AppPrefs.getPrefs().edit().putLong("inbox_snooze", until).apply();
        this.host.popScreen();
    }

    private static String nameOrDefault(String name) {
        return StringsKt.isBlank(name) ? "Сообщение" : name;
    }

    private static String formatTime(long endTime) {
        // endTime is in seconds and is scaled to milliseconds for Date, so a value of 2 becomes
        // 2000 ms before formatting.
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", new Locale("ru")).format(new Date(endTime * 1000));
    }

    private static String moreMessages() {
        // Adds the note only when more than one message is stored, so with 3 stored it reports 2
        // more, and otherwise an empty string is appended.
        if (AppController.getMessages().size() > 1) {
            List languages = Translator.languages;
            return Translator.translate("\nЕщё сообщений: " + (AppController.getMessages().size() - 1));
        }
        return "";
    }
}
