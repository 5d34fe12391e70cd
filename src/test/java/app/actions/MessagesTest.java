/*
 * The conversations list, a thread, the SMS folders with delete-all, templates
 * and the SMS settings, reached from the SMS menu as the idle screen opens it.
 */
package app.actions;

import static app.actions.ContactsTest.choose;
import static app.actions.ContactsTest.closeToast;
import static app.actions.ContactsTest.downTo;
import static app.actions.ContactsTest.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.Telephony;
import android.view.KeyEvent;

import app.calls.SmsRepository;
import app.launcher.AppPrefs;
import app.launcher.OptionItem;
import app.launcher.OptionList;

import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Seeds SMS rows straight into the content provider, walks the message screens by keys and checks
 * both the screens and the stored rows. sms() writes a row into a folder URI and count() reads
 * back how many rows match a selection. With the two, each test checks that opening, deleting or
 * reading changed the provider. Most tests start at the SMS menu from smsMenu and reach screens by
 * row text with ContactsTest.choose. The conversations screen cycles between message sources with
 * the side arrows, and the msg_hidden preference removes a source from that cycle.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * A fresh activity from Host.start before each test.
     */
    MainActivity a;

    @Before
    public void start() throws Exception {
        a = Host.start();
    }

    /** A row as the phone's radio writes it. */
    void sms(String folder, String address, String body, long date, int read) {
        // The folder in the URI (inbox, sent) sets the message type; read 0 marks the row unread.
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", date);
        v.put("read", read);
        a.getContentResolver().insert(android.net.Uri.parse("content://sms/" + folder), v);
    }

    int count(String where) {
        // Counts over the whole SMS table; a null selection counts every row.
        try (Cursor c = a.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, where, null, null)) {
            return c.getCount();
        }
    }

    MenuScreen smsMenu() {
        MenuScreen m = new MenuScreen(a, "Сообщения", null, true, 4, MenuScreen.KIND_SMS);
        a.openScreen(m);
        Host.idle();
        return m;
    }

    static List<String> texts(OptionList l) {
        List<String> out = new ArrayList<>();
        for (OptionItem m : l.items) out.add(m.text);
        return out;
    }

    @Test
    public void conversationsGroupedWithPreviewUnreadAndSources() {
        long now = System.currentTimeMillis();
        // The +7 and 8 forms of the same number fall into one thread, so three rows give two
        // conversations. The newest row, the sent "Ок", gives the preview with the "Вы: " prefix.
        sms("inbox", "+79123456789", "Привет", now - 60000, 0);
        sms("sent", "89123456789", "Ок", now - 30000, 1);
        sms("inbox", "+79220000000", "Счёт", now - 90000, 1);
        smsMenu();
        choose(a, "Переписки");
        CallLogPage chats = (CallLogPage) Host.top(a);
        assertEquals("SMS", chats.getHeaderTitle());
        assertEquals(2, chats.items.size());
        ListItem first = chats.items.get(0);
        assertEquals("Вы: Ок", first.subtitle);
        assertEquals(1, first.selectedIndex); // unread count of the thread
        // the other sources list nothing; hidden ones are skipped
        Host.press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        // MAX lists a single summary row naming the one unread SMS.
        assertEquals("MAX", chats.getHeaderTitle());
        assertEquals(1, chats.items.size());
        assertEquals("Новые: SMS 1", chats.items.get(0).title);
        // With Telegram hidden, right goes from MAX straight to WhatsApp and then wraps back to
        // SMS.
        AppPrefs.getPrefs().edit().putString("msg_hidden", "Telegram").commit();
        Host.press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("WhatsApp", chats.getHeaderTitle());
        Host.press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("SMS", chats.getHeaderTitle());
        // OK opens the thread, which marks it read
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        MessagesScreen thread = (MessagesScreen) Host.top(a);
        // The thread holds both rows of the grouped number, and opening it leaves no unread row in
        // the provider.
        assertEquals(2, thread.messages.size());
        assertEquals(0, count("read=0"));
    }

    @Test
    public void threadOptionsDeleteAMessage() {
        long now = System.currentTimeMillis();
        sms("inbox", "+79123456789", "Позвони на 89001112233", now - 60000, 0);
        sms("inbox", "+79123456789", "Жду", now - 30000, 0);
        MessagesScreen thread = new MessagesScreen(a, "+79123456789");
        a.openScreen(thread);
        Host.idle();
        // Both ids stay in unreadIds although the provider already has no unread row, so the
        // screen keeps which messages were new when it opened.
        assertEquals(0, thread.selected); // first unread
        assertEquals(2, thread.unreadIds.size());
        assertEquals(0, count("read=0"));
        // OK on a message opens its options list.
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        List<String> options = texts((OptionList) Host.top(a));
        assertEquals(List.of("Ответить", "Переслать", "Позвонить", "Использовать номер", "Подробно", "Удалить", "Сохранить номер"), options);
        choose(a, "Удалить");
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER); // Да
        // One of the two rows is left, and the thread is back on top with its list reloaded to one
        // message.
        assertEquals(1, count(null));
        assertTrue(Host.top(a) == thread);
        assertEquals(1, thread.messages.size());
    }

    @Test
    public void longThreadShowsItsNewestMessages() {
        long now = System.currentTimeMillis();
        // 1001 rows with dates one second apart, ascending, so №1000 is the newest and the thread
        // must end with it.
        for (int i = 0; i <= 1000; i++) sms("inbox", "+79123456789", "№" + i, now - 1000000 + i * 1000L, 1);
        MessagesScreen thread = new MessagesScreen(a, "+79123456789");
        a.openScreen(thread);
        Host.idle();
        assertEquals("№1000", ((app.calls.Sms) thread.messages.get(thread.messages.size() - 1)).body);
    }

    @Test
    public void foldersReadDraftsAndDeleteAll() {
        long now = System.currentTimeMillis();
        sms("inbox", "+79123456789", "Новое", now - 60000, 0);
        SmsRepository.saveDraft(a, "+79220000000", "Черновик");
        MenuScreen menu = smsMenu();
        choose(a, "Входящие");
        SmsFolderList inbox = (SmsFolderList) Host.top(a);
        // The inbox starts with a Сегодня date header, then the message row marked with a bullet.
        assertEquals("Сегодня", inbox.items.get(0).title);
        assertTrue(inbox.items.get(1).title.startsWith("• "));
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // Opening the message shows it and marks it read in the provider.
        assertTrue(Host.top(a) instanceof SmsItem);
        assertEquals(0, count("read=0"));
        Host.press(a, KeyEvent.KEYCODE_BACK);
        Host.press(a, KeyEvent.KEYCODE_BACK);
        assertTrue(Host.top(a) == menu);
        choose(a, "Черновики");
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // Opening the draft fills the composer with its text and address, and no row of type 3,
        // the draft type, is left in the provider.
        SmsComposer composer = (SmsComposer) Host.top(a);
        assertEquals("Черновик", composer.textState.getText());
        assertEquals("+79220000000", composer.address);
        assertEquals(0, count("type=3"));
        a.popToScreen(menu);
        choose(a, "Удалить");
        // Delete-all for the inbox removes every row of type 1, the inbox type.
        choose(a, "Все входящие");
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER); // Да
        assertEquals(0, count("type=1"));
    }

    @Test
    public void templatesAddInsertAndDelete() {
        PhoneListScreen templates = new PhoneListScreen(a, (ConsumerCallback) null);
        a.openScreen(templates);
        Host.idle();
        // The template list starts with seven entries; deleting the first stores six and drops
        // that text.
        assertEquals(7, templates.items.size());
        String first = templates.items.get(0).text;
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        choose(a, "Удалить");
        assertEquals(6, AppPrefs.getTemplates().size());
        assertFalse(AppPrefs.getTemplates().contains(first));
        // the composer inserts a picked template
        SmsComposer composer = new SmsComposer(a, "", "+79123456789");
        a.openScreen(composer);
        Host.press(a, KeyEvent.KEYCODE_MENU);
        choose(a, "Вставить шаблон");
        // The insert list is read after the deletion, so its first entry is what was the second
        // template. The composer text is compared trimmed.
        String second = ((OptionList) Host.top(a)).items.get(0).text;
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Host.top(a) == composer);
        assertEquals(second, composer.textState.getText().trim());
    }

    @Test
    public void smsSettingsToggleDeliveryReportsAndChats() {
        MenuScreen menu = smsMenu();
        choose(a, "Настройки SMS");
        OptionList settings = (OptionList) Host.top(a);
        // The first settings row is delivery reports, off by default; OK turns it on and the
        // subtitle follows at once.
        assertEquals("выкл.", settings.items.get(0).subtitle);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppPrefs.getBoolean2("sms_delivery", false));
        assertEquals("вкл.", settings.items.get(0).subtitle);
        choose(a, "Переписки");
        // The Переписки settings row turns sms_chats off, and that takes the Переписки row out of
        // the SMS menu.
        assertFalse(AppPrefs.getBoolean2("sms_chats", true));
        a.popToScreen(menu);
        assertFalse(texts(menu).contains("Переписки"));
    }

    @Test
    public void messengersMenuHidesASourceOfTheConversations() {
        MenuScreen menu = smsMenu();
        choose(a, "Настройки SMS");
        choose(a, "Мессенджеры");
        OptionList messengers = (OptionList) Host.top(a);
        assertEquals(List.of("MAX", "Telegram", "WhatsApp"), texts(messengers));
        choose(a, "Telegram");
        // Choosing Telegram unchecks it; it sits at index 1 in MAX, Telegram, WhatsApp.
        assertEquals(Boolean.FALSE, messengers.items.get(1).checked);
        a.popToScreen(menu);
        choose(a, "Переписки");
        CallLogPage chats = (CallLogPage) Host.top(a);
        // Going left from SMS the cycle skips Telegram: WhatsApp, then MAX.
        Host.press(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("WhatsApp", chats.getHeaderTitle());
        Host.press(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("MAX", chats.getHeaderTitle());
    }
}
