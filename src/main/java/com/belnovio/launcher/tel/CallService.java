/*
 * The phone's in-call service: telecom binds it while this app is the default dialer. It keeps
 * CallHelper up to date (the list of calls, the last number, the finished call's duration and the
 * audio route), puts a CallStateListener on each call, and brings up MainActivity's call screen
 * (action SHOW_CALL): for a ringing call through notification 1 with a full-screen intent (which
 * CallStateListener cancels once the call is answered or ends) and a direct start, for a dialled
 * call by the direct start only. The ringtone itself is played by telecom.
 */
package com.belnovio.launcher.tel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.IBinder;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.InCallService;

import app.calls.CallHelper;
import app.calls.CallRecorder;
import app.calls.CallStateListener;

import com.belnovio.launcher.MainActivity;

import java.util.HashMap;

public final class CallService extends InCallService {
    /** The listener registered on each call, so it can be taken off when the call goes. */
    private final HashMap<Call, CallStateListener> callbacks = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        CallHelper.service = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        CallHelper.service = this;
        return super.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (CallHelper.service == this) {
            CallHelper.service = null;
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        if (CallHelper.service == this) {
            CallHelper.service = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCallAdded(Call call) {
        super.onCallAdded(call);
        CallStateListener listener = new CallStateListener(this);
        call.registerCallback(listener);
        callbacks.put(call, listener);
        if (!CallHelper.ringingCalls.contains(call)) {
            CallHelper.ringingCalls.add(call);
        }
        CallHelper.lastNumber = CallHelper.getNumber(call);
        // A call taking place on another device (external call) only joins the list.
        if (!CallHelper.isExternalCall(call)) {
            if (call.getState() == Call.STATE_RINGING) {
                postIncomingNotification(call);
            }
            showCallScreen();
        }
        CallHelper.notifyListeners();
    }

    @Override
    public void onCallRemoved(Call call) {
        super.onCallRemoved(call);
        CallStateListener listener = callbacks.remove(call);
        if (listener != null) {
            call.unregisterCallback(listener);
        }
        CallHelper.ringingCalls.remove(call);
        // The call screen shows this duration once the call has ended; 0 when it never connected.
        long connected = call.getDetails() != null ? call.getDetails().getConnectTimeMillis() : 0L;
        CallHelper.lastUpdate = connected > 0L ? System.currentTimeMillis() - connected : 0L;
        // The "record saved" note follows the call whose recording property was seen.
        CallRecorder.recordingEnabled = CallRecorder.changedCalls.remove(call);
        CallRecorder.startedCalls.remove(call);
        try {
            getSystemService(NotificationManager.class).cancel(1);
        } catch (Exception ignored) {
        }
        CallHelper.refreshCalls(this);
        CallHelper.notifyListeners();
    }

    @Override
    public void onCallAudioStateChanged(CallAudioState audioState) {
        super.onCallAudioStateChanged(audioState);
        CallHelper.audioState = audioState;
        CallHelper.notifyListeners();
    }

    /** Telecom asks to show the call again (e.g. the status bar's "return to call"). */
    @Override
    public void onBringToForeground(boolean showDialpad) {
        super.onBringToForeground(showDialpad);
        showCallScreen();
    }

    private Intent callScreenIntent() {
        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_SINGLE_TOP: the service has no task of its own.
        return new Intent(this, MainActivity.class).setAction("com.belnovio.launcher.SHOW_CALL")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /** Starts MainActivity on the call screen; a refused start is covered by the notification. */
    private void showCallScreen() {
        try {
            startActivity(callScreenIntent());
        } catch (Exception ignored) {
        }
    }

    /** Notification 1: the incoming call, whose full-screen intent opens the call screen on a locked phone. */
    private void postIncomingNotification(Call call) {
        try {
            NotificationManager nm = getSystemService(NotificationManager.class);
            if (nm.getNotificationChannel("calls") == null) {
                NotificationChannel channel = new NotificationChannel("calls", "Вызовы", NotificationManager.IMPORTANCE_HIGH);
                // Telecom plays the ringtone, so the channel stays silent.
                channel.setSound(null, null);
                channel.enableVibration(false);
                nm.createNotificationChannel(channel);
            }
            PendingIntent pi = PendingIntent.getActivity(this, 1, callScreenIntent(),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String name = CallHelper.getDisplayName(call);
            String number = CallHelper.getNumber(call);
            String who = name != null ? name : (number.length() > 0 ? number : "Неизвестный номер");
            Notification notification = new Notification.Builder(this, "calls")
                    .setSmallIcon(android.R.drawable.sym_call_incoming)
                    .setContentTitle("Входящий вызов")
                    .setContentText(who)
                    .setCategory(Notification.CATEGORY_CALL)
                    .setOngoing(true)
                    .setContentIntent(pi)
                    .setFullScreenIntent(pi, true)
                    .build();
            nm.notify(1, notification);
        } catch (Exception ignored) {
        }
    }
}
