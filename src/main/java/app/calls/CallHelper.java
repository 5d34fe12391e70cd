/*
 * Keeps shared static call state for the app: a list of tracked Call objects, a set of no-argument
 * callbacks, and helpers that read names and numbers from a Call's details or end it. refreshCalls
 * removes disconnected calls from the list. It also empties the list once telecom has reported no
 * call in progress for long enough, and it invokes every listener whenever the list changed.
 * hasActiveCalls runs that pruning before it answers, so callers see the cleaned list.
 */
package app.calls;

import android.content.Context;
import android.net.Uri;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.TelecomManager;

import com.belnovio.launcher.tel.CallService;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

public abstract class CallHelper {
    /**
     * Start time in milliseconds of the current not-in-call wait in refreshCalls; 0 means no wait
     * is running.
     */
    public static long pendingSince;
    public static final ArrayList<Call> ringingCalls = new ArrayList<>();
    /**
     * Holds Function0 callbacks; notifyListeners invokes each one.
     */
    public static final LinkedHashSet listeners = new LinkedHashSet();
    public static CallService service;
    public static long lastUpdate;
    public static String lastNumber;
    public static CallAudioState audioState;
    public static boolean enabled;

    /**
     * Prefers the caller display name and falls back to the contact display name, returning null
     * when both are null or blank.
     */
    public static String getDisplayName(Call call) {
        String callerDisplayName = call.getDetails().getCallerDisplayName();
        if (callerDisplayName != null && !StringsKt.isBlank(callerDisplayName)) {
            return callerDisplayName;
        }
        String contactDisplayName = call.getDetails().getContactDisplayName();
        if (contactDisplayName == null || StringsKt.isBlank(contactDisplayName)) {
            return null;
        }
        return contactDisplayName;
    }

    public static void notifyListeners() {
        // Iterates over a copy so a callback can add or remove listeners without breaking the
        // iteration over the live set.
        Iterator it = CollectionsKt.toList(listeners).iterator();
        while (it.hasNext()) {
            ((Function0) it.next()).invoke();
        }
    }

    public static void endCall(Call call) {
        // State 2 is Call.STATE_RINGING: an unanswered call is rejected without a text message,
        // and any other call is disconnected.
        if (call.getState() == 2) {
            call.reject(false, null);
        } else {
            call.disconnect();
        }
    }

    public static boolean hasActiveCalls(Context context) {
        // Prunes first, so disconnected calls or a list that telecom no longer backs are not
        // counted.
        refreshCalls(context);
        return !ringingCalls.isEmpty();
    }

    public static boolean isExternalCall(Call call) {
        return call.getDetails().hasProperty(256);
    }

    public static String getNumber(Call call) {
        // For a tel: handle this is the text after the colon; a missing handle or part gives an
        // empty result instead of null.
        Uri handle = call.getDetails().getHandle();
        String schemeSpecificPart;
        if (handle != null) {
            schemeSpecificPart = handle.getSchemeSpecificPart();
        } else {
            schemeSpecificPart = null;
        }
        return schemeSpecificPart == null ? "" : schemeSpecificPart;
    }

    /**
     * Drops disconnected calls and clears the list once telecom has reported
     * no call in progress for more than 2.5 seconds.
     */
    public static void refreshCalls(Context context) {
        ArrayList arrayList = ringingCalls;
        if (arrayList.isEmpty()) {
            // An empty list resets any running wait, so a later call starts timing afresh.
            pendingSince = 0L;
            return;
        }
        boolean z = false;
        int i2 = 0;
        // Compacts in place: each call not in state 7 (Call.STATE_DISCONNECTED) is shifted down to
        // index i2 in its original order, so i2 ends as the count of kept calls.
        for (int i3 = 0; i3 < arrayList.size(); i3++) {
            Object obj = arrayList.get(i3);
            Call call = (Call) obj;
            if (call.getState() != 7) {
                if (i2 != i3) {
                    arrayList.set(i2, obj);
                }
                i2++;
            }
        }
        if (i2 < arrayList.size()) {
            // Removes the leftover tail from the last index back down to i2 and marks the list as
            // changed.
            int last = CollectionsKt.getLastIndex(arrayList);
            if (i2 <= last) {
                while (true) {
                    arrayList.remove(last);
                    if (last == i2) {
                        break;
                    } else {
                        last--;
                    }
                }
            }
            z = true;
        }
        // If the telecom service cannot be queried, the phone is treated as being in a call, so
        // nothing is cleared.
        boolean inCall = true;
        try {
            inCall = context.getSystemService(TelecomManager.class).isInCall();
        } catch (Exception unused) {
        }
        if (!inCall) {
            long currentTimeMillis = System.currentTimeMillis();
            long j = pendingSince;
            // The first not-in-call check only starts the wait. For example, with pendingSince at
            // 1000, a check at 3400 (2400 ms later) keeps the list, and a check at 3600 (2600 ms
            // later) clears it.
            if (j == 0) {
                pendingSince = currentTimeMillis;
            } else if (currentTimeMillis - j > 2500) {
                arrayList.clear();
                pendingSince = 0L;
                z = true;
            }
        } else {
            // Any in-call report cancels the wait.
            pendingSince = 0L;
        }
        // Listeners run only when calls were removed or the list was cleared.
        if (z) {
            notifyListeners();
        }
    }

    public static int getState(Call call) {
        return call.getState();
    }
}
