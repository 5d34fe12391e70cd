/*
 * Call.Callback that reacts to a call's detail and state changes: it notes calls that are
 * recording, requests recording once a call is active, and calls CallHelper.notifyListeners after
 * every event.
 */
package app.calls;

import android.app.NotificationManager;
import android.telecom.Call;

import com.belnovio.launcher.tel.CallService;

public final class CallStateListener extends Call.Callback {
    /**
     * Service used to reach the NotificationManager.
     */
    public final CallService service;

    public CallStateListener(CallService callService) {
        super();
        this.service = callService;
    }

    @Override
    public final void onDetailsChanged(Call call, Call.Details details) {
        // Calls whose properties show the recording bit are added to CallRecorder.changedCalls.
        if (CallRecorder.isRecordingProperty(call)) {
            CallRecorder.changedCalls.add(call);
        }
        CallService callService = CallHelper.service;
        // State 4 is Call.STATE_ACTIVE; maybeStartRecording itself guards against repeated
        // requests.
        if (call.getState() == 4) {
            CallRecorder.maybeStartRecording(call);
        }
        CallHelper.notifyListeners();
    }

    @Override
    public final void onStateChanged(Call call, int i) {
        // Cancel notification 1 once the call is active or disconnected
        if (i == 4 || i == 7) {
            CallService callService = this.service;
            callService.getSystemService(NotificationManager.class).cancel(1);
        }
        if (i == 4) {
            CallRecorder.maybeStartRecording(call);
        }
        CallHelper.notifyListeners();
    }
}
