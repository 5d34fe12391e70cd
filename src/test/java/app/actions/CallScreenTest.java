/*
 * The call screen's keys on a ringing and an active call (answer, silence, reject,
 * DTMF, options, minimise and return), the in-call options that close before they act, and rejecting
 * a call with an SMS template.
 */
package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.telecom.Call;
import android.view.KeyEvent;

import app.calls.CallHelper;
import app.launcher.AppPrefs;
import app.launcher.OptionList;

import com.android.internal.telecom.IInCallService;
import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;
import com.belnovio.launcher.tel.CallServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {

    @Test
    public void ringingThenActiveCallKeys() throws Exception {
        MainActivity a = DialerTest.start();
        IInCallService telecom = CallServiceTest.bind(CallServiceTest.call("c1", Call.STATE_RINGING, "+79161234567"));
        a.showCallScreen();
        Host.idle();
        CallScreen s = (CallScreen) Host.top(a);
        assertEquals("Ответ", s.getActionLabel());
        // The first SOFT_R only silences, the second rejects.
        Host.press(a, KeyEvent.KEYCODE_BACK);
        assertTrue(s.silenced);
        assertEquals("", CallServiceTest.asked.toString());
        Host.press(a, KeyEvent.KEYCODE_BACK);
        assertEquals("reject c1;", CallServiceTest.asked.toString());
        // Digits don't answer unless any_key_answer is on; CALL does.
        Host.press(a, KeyEvent.KEYCODE_5);
        AppPrefs.putBoolean2("any_key_answer", true);
        Host.press(a, KeyEvent.KEYCODE_5);
        Host.press(a, KeyEvent.KEYCODE_CALL);
        assertEquals("reject c1;answer c1;answer c1;", CallServiceTest.asked.toString());

        // Telecom reports the call active: digits send DTMF, OK opens the options.
        telecom.updateCall(CallServiceTest.call("c1", Call.STATE_ACTIVE, "+79161234567"));
        Host.idle();
        Host.press(a, KeyEvent.KEYCODE_5);
        assertEquals("5", s.dtmfHistory.toString());
        assertTrue(CallServiceTest.asked.toString().endsWith("dtmf 5;"));
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        OptionList options = (OptionList) Host.top(a);
        assertEquals("Свернуть на рабочий стол", options.items.get(0).text);
        assertEquals("Удержать", options.items.get(options.items.size() - 2).text);
        Host.press(a, KeyEvent.KEYCODE_BACK);
        // CLEAR minimises; CALL on the idle screen brings the call back; END hangs up.
        Host.press(a, KeyEvent.KEYCODE_DEL);
        assertTrue(CallHelper.enabled);
        assertFalse(Host.top(a) instanceof CallScreen);
        a.dismissToast(false);
        Host.press(a, KeyEvent.KEYCODE_CALL);
        assertTrue(Host.top(a) instanceof CallScreen);
        Host.press(a, KeyEvent.KEYCODE_ENDCALL);
        assertTrue(CallServiceTest.asked.toString().endsWith("disconnect c1;"));
    }

    @Test
    public void inCallOptionsCloseBeforeTheyAct() throws Exception {
        MainActivity a = DialerTest.start();
        CallServiceTest.bind(CallServiceTest.call("c1", Call.STATE_ACTIVE, "+79161234567"),
                CallServiceTest.call("c2", Call.STATE_HOLDING, "+79031112233"));
        a.showCallScreen();
        Host.idle();
        CallScreen s = (CallScreen) Host.top(a);
        for (String option : new String[]{"Громкая связь", "Выключить микрофон", "Переключить", "Завершить все"}) {
            Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
            DialerTest.choose(a, option);
            assertTrue(option, Host.top(a) == s);
        }
        assertTrue(CallServiceTest.asked.toString().endsWith("disconnect c1;disconnect c2;"));
    }

    @Test
    public void okOnRingingCallRejectsWithSms() throws Exception {
        MainActivity a = DialerTest.start();
        // The phone has a SIM for SMS (Robolectric's SmsManager needs a subscription to split a text).
        org.robolectric.Shadows.shadowOf(a.getSystemService(android.telephony.SubscriptionManager.class)).setActiveSubscriptionInfos(
                org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        AppPrefs.getPrefs().edit().putInt("sim_sms", 0).commit();
        CallServiceTest.bind(CallServiceTest.call("c2", Call.STATE_RINGING, "+79031112233"));
        a.showCallScreen();
        Host.idle();
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        OptionList replies = (OptionList) Host.top(a);
        assertEquals("Ответить SMS", replies.title);
        assertEquals(AppPrefs.getTemplates().get(0), replies.items.get(0).text);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("reject c2;", CallServiceTest.asked.toString());
        assertEquals("Отклонён, SMS отправлено", a.toastText);
        assertTrue(Host.top(a) instanceof CallScreen);
    }
}
