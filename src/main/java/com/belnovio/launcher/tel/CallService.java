/*
 * The phone's in-call service: telecom binds it while this app is the default dialer. It keeps
 * CallHelper up to date (the list of calls, the last number, the finished call's duration and the
 * audio route), puts a CallStateListener on each call, and brings up MainActivity's call screen
 * (action SHOW_CALL): for a ringing call through notification 1 with a full-screen intent (which
 * CallStateListener cancels once the call is answered or ends) and a direct start, for a dialled
 * call by the direct start only. The ringtone itself is played by telecom.
 * A ringing call from the blacklist (or a hidden number while block_hidden is on) is rejected unseen;
 * a missed call starts the missed-call reminders and, when set, the SMS auto-reply.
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
import android.telecom.DisconnectCause;
import android.telecom.InCallService;

import app.calls.CallHelper;
import app.calls.CallRecorder;
import app.calls.CallStateListener;
import app.calls.SmsSender;
import app.launcher.AppPrefs;
import app.launcher.AutoReplyText;
import app.launcher.MissedRemindScheduler;
import app.launcher.SceneRenderer;

import com.belnovio.launcher.MainActivity;

import format.PhoneUtilsKt;

import kotlin.text.StringsKt;

import java.util.HashMap;

public final class CallService extends InCallService {
    /** The listener registered on each call, so it can be taken off when the call goes. */
    private final HashMap<Call, CallStateListener> callbacks = new HashMap<>();
    /** When each number (its last 10 digits) last got the auto-reply, for the once-an-hour rule. */
    private static final HashMap<String, Long> autoReplied = new HashMap<>();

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
        String number = CallHelper.getNumber(call);
        if (call.getState() == Call.STATE_RINGING && (SceneRenderer.isBlockedNumber(number)
                || number.isEmpty() && AppPrefs.getPrefs().getBoolean("block_hidden", false))) {
            call.reject(false, null);
            // The blacklist's status shows this count ("N забл.").
            AppPrefs.getPrefs().edit().putInt("blocked_count", AppPrefs.getPrefs().getInt("blocked_count", 0) + 1).apply();
            return;
        }
        CallStateListener listener = new CallStateListener(this);
        call.registerCallback(listener);
        callbacks.put(call, listener);
        if (!CallHelper.ringingCalls.contains(call)) {
            CallHelper.ringingCalls.add(call);
        }
        CallHelper.lastNumber = number;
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
        // Telecom's MISSED: an incoming call that ended while ringing, unanswered (a rejected one is REJECTED).
        DisconnectCause cause = call.getDetails() != null ? call.getDetails().getDisconnectCause() : null;
        if (cause != null && cause.getCode() == DisconnectCause.MISSED) {
            MissedRemindScheduler.rescheduleMissedRemind(this);
            autoReply(CallHelper.getNumber(call));
        }
    }

    /**
     * The auto-reply (AutoReplyAction's help): autoreply_mode 0 in «Встреча» (profile 2), 1 also in
     * «Без звука» (1), 2 also at night; mobile numbers only (+7 9.. / 8 9..), once an hour per number,
     * never to the blacklist.
     */
    private void autoReply(String number) {
        int mode = AppPrefs.getPrefs().getInt("autoreply_mode", 2);
        int profile = AppPrefs.getProfile();
        String digits = PhoneUtilsKt.digitsOnly(number);
        // The last 10 digits, so that +7 916… and 8 916… are one caller.
        String key = StringsKt.takeLast(digits, 10);
        Long last = autoReplied.get(key);
        if (!AppPrefs.getPrefs().getBoolean("autoreply_on", false) || SceneRenderer.isBlockedNumber(number)
                || !(profile == 2 || mode >= 1 && profile == 1 || mode >= 2 && AppPrefs.getPrefs().getBoolean("night_active", false))
                || digits.length() != 11 || !(digits.startsWith("79") || digits.startsWith("89"))
                || last != null && System.currentTimeMillis() - last < 3600000L) {
            return;
        }
        autoReplied.put(key, System.currentTimeMillis());
        SmsSender.sendText(this, number, AutoReplyText.getAutoReplyText());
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
