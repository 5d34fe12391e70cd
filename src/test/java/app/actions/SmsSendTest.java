/*
 * Composing and sending an SMS with T9: a sent SMS appears in its thread and in Sent, the sent
 * result (delivered to tel.SmsSentReceiver as the system delivers it) reaches the user, and so does
 * the delivery report as a phone sends it.
 */
package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.view.KeyEvent;

import app.calls.Sms;
import app.calls.SmsSender;
import app.launcher.AppPrefs;

import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager;


import java.util.List;

/**
 * Sends SMS through the composer and feeds back the sent and delivery broadcasts that SmsManager
 * would fire.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsSendTest {
    /**
     * The thread is later opened with the 8-prefixed form 89123456789, and it still finds this
     * message.
     */
    static final String NUMBER = "+79123456789";

    /**
     * Asserts the SMS provider holds exactly one message and returns its type column. The cursor
     * closes with the try block.
     */
    static int typeOfOnlyRow(MainActivity a) {
        try (Cursor c = a.getContentResolver().query(Telephony.Sms.CONTENT_URI, new String[]{"type"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** The sent-result broadcasts as SmsManager fires them, one per part: the saved intent with its result code. */
    static void deliverSent(MainActivity a, int... resultCodes) {
        // Uses the last multipart send. Its sent intents hold one per part, so the count must
        // match the codes given.
        ShadowSmsManager.TextMultipartParams p = shadowOf(SmsSender.getSmsManager(a)).getLastSentMultipartTextMessageParams();
        List<PendingIntent> sent = p.getSentIntents();
        assertEquals(resultCodes.length, sent.size());
        for (int k = 0; k < resultCodes.length; k++) {
            Intent i = shadowOf(sent.get(k)).getSavedIntent();
            // Each part's saved intent is broadcast ordered with its own result code. Idling after
            // each lets the receiver handle it before the next.
            a.sendOrderedBroadcast(i, null, null, null, resultCodes[k], null, null);
            Host.idle();
        }
    }

    /** The phone has one SIM, chosen for SMS (Robolectric's SmsManager needs a subscription to split a text). */
    static MainActivity startWithSim() throws Exception {
        // One SIM with id 1 in slot 0, and sim_sms set to slot 0. commit() writes at once, before
        // the send reads it.
        MainActivity a = Host.start();
        ShadowSubscriptionManager sm = shadowOf(a.getSystemService(android.telephony.SubscriptionManager.class));
        sm.setActiveSubscriptionInfos(ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        AppPrefs.getPrefs().edit().putInt("sim_sms", 0).commit();
        return a;
    }

    @Test
    public void composedWithT9SentAndShownInThreadAndSent() throws Exception {
        MainActivity a = startWithSim();
        SmsComposer composer = new SmsComposer(a, "", NUMBER);
        a.openScreen(composer);
        Host.idle();
        // The keypad letters are blank in the code (T9Encoder), so text is typed in T9Input's digit mode (# three times).
        for (int k : new int[]{KeyEvent.KEYCODE_POUND, KeyEvent.KEYCODE_POUND, KeyEvent.KEYCODE_POUND, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_2})
            Host.press(a, k);
        // Three # presses switch T9Input to digit mode, so 4 and 2 give "42".
        String text = composer.textState.getText();
        assertEquals("42", text);
        // CALL sends the text and closes the composer.
        Host.press(a, KeyEvent.KEYCODE_CALL);
        assertFalse(a.currentScreen() == composer);
        ShadowSmsManager.TextMultipartParams p = shadowOf(SmsSender.getSmsManager(a)).getLastSentMultipartTextMessageParams();
        assertEquals(NUMBER, p.getDestinationAddress());
        assertEquals(text, String.join("", p.getParts()));
        // With sms_delivery off, no delivery intents are passed.
        assertTrue(p.getDeliveryIntents() == null || p.getDeliveryIntents().isEmpty()); // sms_delivery off
        // Before any sent result the message is stored as OUTBOX and a "sending" toast shows.
        assertEquals(Telephony.Sms.MESSAGE_TYPE_OUTBOX, typeOfOnlyRow(a));
        assertEquals("Отправка сообщения…", a.toastText);

        // An OK sent result turns the same row into SENT and changes the toast.
        deliverSent(a, Activity.RESULT_OK);
        assertEquals("Сообщение отправлено", a.toastText);
        assertEquals(Telephony.Sms.MESSAGE_TYPE_SENT, typeOfOnlyRow(a));

        MessagesScreen thread = new MessagesScreen(a, "89123456789");
        a.openScreen(thread);
        Host.idle();
        assertEquals(1, thread.messages.size());
        assertEquals(text, ((Sms) thread.messages.get(0)).body);
        assertEquals("отправлено", MessagesScreen.statusText((Sms) thread.messages.get(0)));

        // The folder list holds the sent message, with its text as the subtitle of row 1.
        SmsFolderList sent = new SmsFolderList(a, 2);
        a.openScreen(sent);
        Host.idle();
        assertEquals(text, sent.items.get(1).subtitle);
    }

    @Test
    public void deliveryReportWithoutPduMarksTheMessageDelivered() throws Exception {
        MainActivity a = startWithSim();
        // With delivery reports on, each part gets a delivery intent.
        AppPrefs.getPrefs().edit().putBoolean("sms_delivery", true).commit();
        a.openScreen(new SmsComposer(a, "Привет", NUMBER));
        Host.press(a, KeyEvent.KEYCODE_CALL);
        deliverSent(a, Activity.RESULT_OK);
        // As a phone sends it: the immutable PendingIntent's own intent, no pdu, result code OK.
        PendingIntent report = shadowOf(SmsSender.getSmsManager(a)).getLastSentMultipartTextMessageParams().getDeliveryIntents().get(0);
        a.sendOrderedBroadcast(shadowOf(report).getSavedIntent(), null, null, null, Activity.RESULT_OK, null, null);
        Host.idle();
        MessagesScreen thread = new MessagesScreen(a, NUMBER);
        a.openScreen(thread);
        Host.idle();
        // A report with no pdu and an OK result marks the message delivered.
        assertEquals("доставлено", MessagesScreen.statusText((Sms) thread.messages.get(0)));
    }

    @Test
    public void failedPartReportedOnceEmptyRefusedEndSavesDraft() throws Exception {
        MainActivity a = startWithSim();
        AppPrefs.getPrefs().edit().putBoolean("sms_delivery", true).commit();
        // 95 Cyrillic characters exceed the 70 of a single UCS-2 part and fit in two parts.
        String text = "Длинное сообщение кириллицей, которое не помещается в одну часть из семидесяти знаков, а в две.";
        a.openScreen(new SmsComposer(a, text, NUMBER));
        Host.press(a, KeyEvent.KEYCODE_CALL);
        ShadowSmsManager.TextMultipartParams p = shadowOf(SmsSender.getSmsManager(a)).getLastSentMultipartTextMessageParams();
        assertEquals(2, p.getParts().size());
        assertEquals(2, p.getDeliveryIntents().size());
        // Part one fails and part two succeeds. One failure toast shows and the row becomes
        // FAILED.
        deliverSent(a, SmsManager.RESULT_ERROR_GENERIC_FAILURE, Activity.RESULT_OK);
        assertEquals("Сообщение не отправлено", a.toastText);
        assertEquals(Telephony.Sms.MESSAGE_TYPE_FAILED, typeOfOnlyRow(a));
        MessagesScreen thread = new MessagesScreen(a, NUMBER);
        a.openScreen(thread);
        Host.idle();
        assertEquals("ошибка", MessagesScreen.statusText((Sms) thread.messages.get(0)));
        Host.press(a, KeyEvent.KEYCODE_DPAD_UP); // closes the toast
        // The options for the failed message offer to send it again.
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(MessagesTest.texts((app.launcher.OptionList) Host.top(a)).contains("Отправить снова"));

        // Text of only a space counts as empty. Sending is refused and the composer stays on top.
        SmsComposer empty = new SmsComposer(a, " ", NUMBER);
        a.openScreen(empty);
        Host.press(a, KeyEvent.KEYCODE_CALL);
        assertEquals("Сообщение пустое", a.toastText);
        assertTrue(Host.top(a) == empty);

        SmsComposer draft = new SmsComposer(a, "Черновик", NUMBER);
        a.openScreen(draft);
        Host.press(a, KeyEvent.KEYCODE_DPAD_UP); // closes the toast
        // END saves the unsent text. type=3 is Telephony's MESSAGE_TYPE_DRAFT.
        Host.press(a, KeyEvent.KEYCODE_ENDCALL);
        assertEquals("Сохранено в черновики", a.toastText);
        try (Cursor c = a.getContentResolver().query(Telephony.Sms.CONTENT_URI, new String[]{"body"}, "type=3", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Черновик", c.getString(0));
        }
    }
}
