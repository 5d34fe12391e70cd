/*
 * Messenger notices (stored by tel.MessengerListener as the system calls it, listed, read,
 * deleted) and an owner inbox message (read or snoozed). The inbox dialog opens only with a
 * valid licence, which the stand-in never gives, so it is opened here as showInboxIfNeeded opens it.
 */
package app.actions;

import static app.actions.ContactsTest.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;

import app.launcher.AppController;
import app.launcher.AppPrefs;
import app.launcher.NoteRecord;
import app.launcher.NotificationStore;
import app.launcher.TimedLabel;

import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;
import com.belnovio.launcher.tel.MessengerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    @Test
    public void messengerNoticeIsStoredListedReadAndDeleted() throws Exception {
        MainActivity a = Host.start();
        NotificationStore.cache = null; // static cache outlives an earlier test's files
        MessengerListener listener = Robolectric.buildService(MessengerListener.class).create().get();
        Notification n = new Notification.Builder(a, "m").setContentTitle("Оля").setContentText("Ты где?").build();
        listener.onNotificationPosted(new StatusBarNotification("org.telegram.messenger", "org.telegram.messenger", 7, null,
                1000, 0, n, Process.myUserHandle(), null, 5000L));
        Host.idle();
        RecordsMenu notices = new RecordsMenu(a, 1);
        a.openScreen(notices);
        Host.idle();
        assertEquals(2, notices.items.size());
        // Who wrote, then the text; the app below it.
        assertEquals("• Оля: Ты где?", notices.items.get(0).text);
        assertTrue(notices.items.get(0).subtitle.endsWith("  org.telegram.messenger"));
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Host.top(a) instanceof NoteItem);
        assertTrue(((NoteRecord) NotificationStore.INSTANCE.loadNotices(a).get(0)).read);
        Host.press(a, KeyEvent.KEYCODE_BACK);
        choose(a, "Удалить все");
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER); // Да
        NotificationStore.cache = null;
        assertTrue(NotificationStore.INSTANCE.loadNotices(a).isEmpty());
    }

    @Test
    public void inboxMessageReadOrSnoozed() throws Exception {
        MainActivity a = Host.start();
        long until = System.currentTimeMillis() / 1000 + 86400;
        AppController.setMessages(new ArrayList<>(List.of(new TimedLabel(1, until, "Новости", "Текст"), new TimedLabel(2, until, "", "Ещё"))));
        a.openScreen(new InboxMessageDialog(a, AppController.nextMessage()));
        Host.idle();
        InboxMessageDialog first = (InboxMessageDialog) Host.top(a);
        assertEquals(1, first.message.startTime);
        Host.press(a, KeyEvent.KEYCODE_MENU); // Прочитано: the next one takes its place
        InboxMessageDialog second = (InboxMessageDialog) Host.top(a);
        assertEquals(2, second.message.startTime);
        assertEquals(1, AppController.getMessages().size());
        Host.press(a, KeyEvent.KEYCODE_ENDCALL); // Позже
        assertFalse(Host.top(a) instanceof InboxMessageDialog);
        assertTrue(AppPrefs.getPrefs().getLong("inbox_snooze", 0) > System.currentTimeMillis());
        assertEquals(null, AppController.nextMessage());
        AppController.setMessages(new ArrayList<>());
    }
}
