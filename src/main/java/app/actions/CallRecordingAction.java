/*
 * Deferred call-screen action that closes the current screen and adds the call to the recorder's
 * started-calls set. It then sends the call an event asking to start or stop voice recording and
 * shows a short toast with the result. The stop flag chooses both the event string and the
 * message.
 */
package app.actions;

import android.telecom.Call;

import app.calls.CallRecorder;
import com.belnovio.launcher.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.HashSet;

public final class CallRecordingAction implements Function0 {
    public final CallScreen host;
    public final boolean stop;
    public final Call call;

    public CallRecordingAction(CallScreen host, boolean stop, Call call) {
        this.host = host;
        this.stop = stop;
        this.call = call;
    }

    @Override
    public final Object invoke() {
        CallScreen panel = this.host;
        panel.host.popScreen();
        Call call = this.call;
        boolean stop = this.stop;
        if (stop) {
            CallRecorder.startedCalls.add(call);
        } else {
            HashSet set = CallRecorder.startedCalls;
            CallRecorder.startedCalls.add(call);
        }
        // A failure while sending the event is ignored, so the toast still appears even if the
        // request was not delivered.
        try {
            call.sendCallEvent(stop ? "mediatek.telecom.event.REQUEST_STOP_VOICE_RECORDING" : "mediatek.telecom.event.REQUEST_START_VOICE_RECORDING", null);
        } catch (Exception exception) {
        }
        String message = stop ? "Запись остановлена" : "Запись началась";
        MainActivity.showToast(panel.host, message, 1200L, 4);
        return Unit.INSTANCE;
    }
}
