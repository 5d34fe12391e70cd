/*
 * Call rules at call time, with telecom played through the in-call service's binder as in
 * CallServiceTest: the blacklist (a number in any form, hidden numbers by its row) rejects a ringing
 * call and counts it, a missed call starts the reminders and sends the SMS auto-reply.
 */
package com.belnovio.launcher.tel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.net.Uri;
import android.telecom.Call;
import android.telecom.DisconnectCause;
import android.telecom.ParcelableCall;
import android.telephony.SubscriptionManager;
import android.view.KeyEvent;

import app.actions.SpeedDialScreen;

import app.calls.CallHelper;
import app.calls.SmsSender;
import app.launcher.AppPrefs;
import app.launcher.SceneRenderer;

import com.android.internal.telecom.IInCallService;
import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager;

@RunWith(RobolectricTestRunner.class)
public class CallRulesTest {

    /** Telecom's update for a call that ended with the given DisconnectCause code. */
    static ParcelableCall ended(String id, String number, int cause) {
        return new ParcelableCall.ParcelableCallBuilder().setId(id).setState(Call.STATE_DISCONNECTED)
                .setHandle(Uri.fromParts("tel", number, null)).setDisconnectCause(new DisconnectCause(cause))
                .setCannedSmsResponses(Collections.emptyList()).setChildCallIds(Collections.emptyList())
                .setConferenceableCallIds(Collections.emptyList()).setExtras(new android.os.Bundle())
                .setIntentExtras(new android.os.Bundle()).createParcelableCall();
    }

    /** A call rings from number and ends with cause; returns what the service asked of telecom. */
    static String ringAndEnd(String id, String number, int cause) throws Exception {
        IInCallService telecom = CallServiceTest.bind(CallServiceTest.call(id, Call.STATE_RINGING, number));
        telecom.updateCall(ended(id, number, cause));
        Host.idle();
        return CallServiceTest.asked.toString();
    }

    /** The armed missed-call reminder (belnovio.MISSED_REMIND), or null. */
    static ShadowAlarmManager.ScheduledAlarm remind(MainActivity a) {
        for (ShadowAlarmManager.ScheduledAlarm al : shadowOf(a.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (al.operation != null && "belnovio.MISSED_REMIND".equals(shadowOf(al.operation).getSavedIntent().getAction())) return al;
        }
        return null;
    }

    static ShadowSmsManager.TextMultipartParams lastSms(MainActivity a) {
        return shadowOf(SmsSender.getSmsManager(a)).getLastSentMultipartTextMessageParams();
    }

    @Before
    public void clear() {
        CallHelper.ringingCalls.clear();
    }

    @Test
    public void listedNumbersInAnyFormAndHiddenOnesAreRejectedAndCounted() throws Exception {
        MainActivity a = Host.start();
        SpeedDialScreen list = new SpeedDialScreen(a, "Чёрный список", SpeedDialScreen.MODE_OPTIONS);
        a.openScreen(list);
        Host.idle();
        // Опции → Добавить номер, typed without the +.
        Host.press(a, KeyEvent.KEYCODE_SOFT_LEFT);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        for (char c : "79161234567".toCharArray()) Host.press(a, KeyEvent.KEYCODE_0 + c - '0');
        Host.press(a, KeyEvent.KEYCODE_MENU);
        assertEquals(Collections.singletonList("79161234567"), SceneRenderer.loadBlocked());
        for (String number : new String[]{"+79161234567", "89161234567"}) {
            CallServiceTest.bind(CallServiceTest.call("c1", Call.STATE_RINGING, number));
            assertEquals("reject c1;", CallServiceTest.asked.toString());
        }
        assertTrue(CallHelper.ringingCalls.isEmpty());
        assertEquals("2 забл.", list.getStatus());
        // A hidden number rings through while block_hidden is off ("пропускаются"); OK on that row turns it on.
        CallServiceTest.bind(CallServiceTest.call("c2", Call.STATE_RINGING, ""));
        assertEquals("", CallServiceTest.asked.toString());
        CallHelper.ringingCalls.clear();
        a.popToScreen(list);
        a.dismissToast(false);
        list.selectedIndex = 0;
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Host.top(a) == list);
        assertEquals("блокируются", list.items.get(0).subtitle);
        CallServiceTest.bind(CallServiceTest.call("c3", Call.STATE_RINGING, ""));
        assertEquals("reject c3;", CallServiceTest.asked.toString());
        assertEquals("3 забл.", list.getStatus());
    }

    @Test
    public void missedCallStartsTheReminderButARejectedOneDoesNot() throws Exception {
        MainActivity a = Host.start();
        ringAndEnd("c1", "+79161234567", DisconnectCause.REJECTED);
        assertEquals(0, AppPrefs.getPrefs().getInt("missed_left", 0));
        assertNull(remind(a));
        ringAndEnd("c2", "+79161234567", DisconnectCause.MISSED);
        // Every 5 minutes (the default) for an hour.
        assertEquals(12, AppPrefs.getPrefs().getInt("missed_left", 0));
        assertTrue(remind(a).triggerAtTime > System.currentTimeMillis() + 4 * 60000L);
    }

    @Test
    public void autoReplyFollowsModeMobileOnlyAndOncePerHour() throws Exception {
        MainActivity a = Host.start();
        shadowOf(a.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        AppPrefs.getPrefs().edit().putInt("sim_sms", 0).putBoolean("autoreply_on", true)
                .putInt("autoreply_mode", 0).putInt("profile", 1).commit();
        // Mode 0 answers only in «Встреча»: not in «Без звука».
        ringAndEnd("c1", "+79031112233", DisconnectCause.MISSED);
        assertNull(lastSms(a));
        AppPrefs.getPrefs().edit().putInt("profile", 2).commit();
        ringAndEnd("c2", "+79031112233", DisconnectCause.MISSED);
        assertEquals("+79031112233", lastSms(a).getDestinationAddress());
        assertEquals("Не могу ответить, перезвоню позже.", String.join("", lastSms(a).getParts()));
        shadowOf(SmsSender.getSmsManager(a)).clearLastSentMultipartTextMessageParams();
        // Not twice within the hour, not to a landline.
        ringAndEnd("c3", "89031112233", DisconnectCause.MISSED);
        ringAndEnd("c4", "+74951112233", DisconnectCause.MISSED);
        assertNull(lastSms(a));
        // Mode 2 also answers at night in the ordinary profile.
        AppPrefs.getPrefs().edit().putInt("profile", 0).putInt("autoreply_mode", 2).putBoolean("night_active", true).commit();
        ringAndEnd("c5", "89265554433", DisconnectCause.MISSED);
        assertEquals("89265554433", lastSms(a).getDestinationAddress());
    }
}
