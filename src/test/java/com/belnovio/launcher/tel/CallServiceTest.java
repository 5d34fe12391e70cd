/*
 * A call that telecom adds to the in-call service reaches CallHelper and the call screen,
 * and its removal leaves CallHelper.
 */
package com.belnovio.launcher.tel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.telecom.Call;
import android.telecom.DisconnectCause;
import android.telecom.InCallService;
import android.telecom.ParcelableCall;

import app.actions.CallScreen;

import com.android.internal.telecom.IInCallAdapter;
import com.android.internal.telecom.IInCallService;
import app.calls.CallHelper;

import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {

    /** A call as telecom hands it to an InCallService. */
    public static ParcelableCall call(String id, int state, String number) {
        // The handle is a tel: URI built from the number, which the first test later expects to
        // read back as CallHelper.lastNumber; every list and bundle field is filled with an empty
        // value and the disconnect cause with code 0.
        return new ParcelableCall.ParcelableCallBuilder().setId(id).setState(state)
                .setHandle(Uri.fromParts("tel", number, null)).setDisconnectCause(new DisconnectCause(0))
                .setCannedSmsResponses(Collections.emptyList()).setChildCallIds(Collections.emptyList())
                .setConferenceableCallIds(Collections.emptyList()).setExtras(new android.os.Bundle())
                .setIntentExtras(new android.os.Bundle()).createParcelableCall();
    }

    /** What the service asked telecom to do with its calls. */
    public static final StringBuilder asked = new StringBuilder();

    /** The running service bound by telecom, which adds the given calls to it. */
    public static IInCallService bind(ParcelableCall... calls) throws Exception {
        // Robolectric creates the service; binding it with the InCallService action returns the
        // binder telecom would receive, and wrapping it as IInCallService lets the test make
        // telecom's calls itself.
        CallService service = Robolectric.buildService(CallService.class).create().get();
        IInCallService telecom = IInCallService.Stub.asInterface(service.onBind(new Intent(InCallService.SERVICE_INTERFACE)));
        // asked is static and shared by every test, so each bind starts it empty.
        asked.setLength(0);
        // The in-call flag is set only when at least one call is passed.
        app.actions.DialerTest.telecom().setIsInCall(calls.length > 0);
        // The adapter must be handed over before any addCall, because InCallService builds its
        // Phone when it receives the adapter and drops calls that arrive earlier. This adapter
        // does not forward requests: it logs them into asked, with the call id for answer, reject
        // and disconnect, and only the character for a DTMF tone.
        telecom.setInCallAdapter(new IInCallAdapter.Default() {
            @Override public void answerCall(String id, int video) { asked.append("answer ").append(id).append(';'); }
            @Override public void rejectCall(String id, boolean withMessage, String text) { asked.append("reject ").append(id).append(';'); }
            @Override public void disconnectCall(String id) { asked.append("disconnect ").append(id).append(';'); }
            @Override public void playDtmfTone(String id, char c) { asked.append("dtmf ").append(c).append(';'); }
        });
        for (ParcelableCall c : calls) {
            telecom.addCall(c);
        }
        Host.idle();
        return telecom;
    }

    /**
     * CallHelper keeps its ringing calls in a static list, which would otherwise carry calls over
     * from one test to the next.
     */
    @Before
    public void clear() {
        CallHelper.ringingCalls.clear();
    }

    @Test
    public void addedRingingCallReachesCallHelperAndTheCallScreen() throws Exception {
        MainActivity a = app.actions.DialerTest.start();
        // Telecom binds the service, hands it its adapter and adds the call.
        bind(call("c1", Call.STATE_RINGING, "+79161234567"));
        // bind does not return the service object itself, so the test takes the instance that
        // CallHelper recorded.
        CallService service = CallHelper.service;

        assertEquals(1, CallHelper.ringingCalls.size());
        assertEquals("+79161234567", CallHelper.lastNumber);
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(1));
        // Robolectric only records the activity the service started, so the test takes that intent
        // and delivers it to the running activity itself.
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.belnovio.launcher.SHOW_CALL", shown.getAction());

        // The system delivers the intent to the running launcher: the call screen comes up.
        a.onNewIntent(shown);
        Host.idle();
        assertTrue(Host.top(a) instanceof CallScreen);
        assertEquals(Call.STATE_RINGING, CallScreen.currentCallState());

        // The removal goes straight to the service with the Call object CallHelper holds, not
        // through telecom. Afterwards the list must be empty and lastUpdate must be back to 0.
        service.onCallRemoved(CallHelper.ringingCalls.get(0));
        assertTrue(CallHelper.ringingCalls.isEmpty());
        assertEquals(0L, CallHelper.lastUpdate);
    }
}
