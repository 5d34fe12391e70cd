/*
 * Decides whether to ask the telephony side to start recording a call, and sends that request as a
 * call event. maybeStartRecording checks the call_record preference, the call's capability and
 * property bits, and whether any call in CallHelper.ringingCalls is already recording. It then
 * remembers the call in startedCalls, so a call is asked only once while it stays in that set.
 */
package app.calls;

import android.telecom.Call;

import app.launcher.AppPrefs;

import kotlin.collections.ArraysKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class CallRecorder {
    public static boolean recordingEnabled;
    /**
     * Calls for which a recording request was attempted.
     */
    public static final HashSet startedCalls = new HashSet();
    /**
     * Filled by CallStateListener with calls whose details show the recording property bit.
     */
    public static final HashSet changedCalls = new HashSet();
    public static final Regex numberPattern = new Regex("");
    public static final Set emptyStrings = ArraysKt.toSet(new String[]{"", "", "", "", "", "", "", ""});

    public static boolean hasRecordingCall() {
        ArrayList arrayList = CallHelper.ringingCalls;
        if (arrayList != null && !arrayList.isEmpty()) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                if (isRecordingProperty((Call) it.next())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void maybeStartRecording(Call call) {
        if (!AppPrefs.getBoolean("call_record", true) || startedCalls.contains(call) || !canRecord(call) || isRecordingProperty(call) || hasRecordingCall()) {
            return;
        }
        // The call is remembered before sending, so a request that throws is not retried for the
        // same call.
        startedCalls.add(call);
        try {
            call.sendCallEvent("mediatek.telecom.event.REQUEST_START_VOICE_RECORDING", null);
        } catch (Exception unused) {
        }
    }

    public static boolean canRecord(Call call) {
        // A call qualifies only when CallHelper.isExternalCall is false and capability bit
        // 0x10000000 is set.
        return !CallHelper.isExternalCall(call) && (call.getDetails().getCallCapabilities() & 0x10000000) != 0;
    }

    public static boolean isRecordingProperty(Call call) {
        return (call.getDetails().getCallProperties() & 262144) != 0;
    }

    public static boolean isValidNumber(String str) {
        // Match only the part before the last '.'
        int dotIndex = StringsKt.lastIndexOf(str, '.', StringsKt.getLastIndex(str), false);
        // Without a dot, dotIndex is -1 and the whole string is matched; for "a.b.c" only "a.b" is
        // tested against numberPattern.
        if (dotIndex != -1) {
            str = str.substring(0, dotIndex);
        }
        return numberPattern.toPattern().matcher(str).matches();
    }
}
