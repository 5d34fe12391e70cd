/*
 * Dispatches three custom feature broadcasts by action. HOUR speaks the time between 08:00 and
 * 22:59, unless night mode is on or the phone is not in normal ringer mode, and always re-arms the
 * next hour. NIGHT only re-arms night mode. MISSED_REMIND counts missed calls plus unread SMS.
 * While that count and the missed_left budget are both above zero, it spends one repeat, gives a
 * tone or vibration to match the ringer mode, and schedules the next one. Otherwise it zeroes the
 * budget and cancels the pending reminder.
 */
package com.belnovio.launcher.core;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.provider.Telephony;

import app.launcher.AppPrefs;
import app.launcher.MissedRemindScheduler;
import app.launcher.SceneRenderer;
import app.launcher.TonePlayer;

import format.PhoneUtilsKt;

import java.util.Calendar;
import java.util.List;

// Файл: FeatureReceiver — broadcast'ы фич:
//  belnovio.HOUR — с 8 до 23, вне ночного режима и при обычном режиме звонка
//                 проговаривает время, затем планирует следующий час.
//  belnovio.NIGHT — перепланирует ночной режим.
//  belnovio.MISSED_REMIND — пока есть пропущенные звонки или непрочитанные SMS
//                 и остались повторы, подаёт сигнал (мелодия или вибрация по
//                 режиму звонка) и планирует следующий; иначе отменяет напоминание.
// Зависимости:
//  - app.launcher.SceneRenderer — речь и расписания.
//  - app.launcher.MissedRemindScheduler — повторы напоминаний о пропущенных.
//  - app.launcher.AppPrefs — настройки и счётчики.
public final class FeatureReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            // This is the string switch form: the constants are the hashCode values of the three
            // action names. The equals check in each case guards against a different string with
            // the same hash.
            switch (action.hashCode()) {
                case -1119751552:
                    if (action.equals("belnovio.HOUR")) {
                        // The hour runs 0 to 23, so speech happens for hours 8 through 22. For
                        // example 22:40 is spoken and 23:00 is not.
                        int hour = Calendar.getInstance().get(11);
                        AudioManager audioManager = ctx.getSystemService(AudioManager.class);
                        if (8 <= hour && hour < 23 && !AppPrefs.getPrefs().getBoolean("night_active", false) && audioManager.getRingerMode() == 2) {
                            SceneRenderer.speakText(ctx, SceneRenderer.timeWords(false));
                        }
                        // Rescheduled whether or not anything was spoken, so the hourly chain
                        // never breaks.
                        SceneRenderer.scheduleHourlyTalk(ctx);
                        return;
                    }
                    return;
                case -347211044:
                    if (action.equals("belnovio.NIGHT")) {
                        SceneRenderer.scheduleNightMode(ctx);
                        return;
                    }
                    return;
                case 838586893:
                    if (action.equals("belnovio.MISSED_REMIND")) {
                        List intervals = MissedRemindScheduler.remindOptions;
                        int missedCallCount = PhoneUtilsKt.getMissedCallCount(ctx);
                        int unreadSmsCount = 0;
                        try {
                            // Counts inbox rows with read=0. If the provider query fails, for
                            // example because SMS permission is missing, the count stays 0 and
                            // only missed calls are counted.
                            Cursor query = ctx.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI, new String[]{"_id"}, "read=0", null, null);
                            if (query != null) {
                                int count;
                                try {
                                    count = query.getCount();
                                } catch (Throwable th) {
                                    // The cursor is closed on both the failing and the normal path
                                    // before its count is used.
                                    PhoneUtilsKt.closeFinally(query, th);
                                    throw th;
                                }
                                PhoneUtilsKt.closeFinally(query, null);
                                unreadSmsCount = count;
                            }
                        } catch (Exception unused) {
                        }
                        // All three must hold: something unseen exists, the reminder interval is
                        // positive, and repeats remain. If any one fails, the else branch stops
                        // the chain.
                        if (missedCallCount + unreadSmsCount != 0 && MissedRemindScheduler.getMissedRemindMinutes() > 0 && AppPrefs.getPrefs().getInt("missed_left", 0) > 0) {
                            // The counter drops before the signal and before rescheduling, so
                            // missed_left = 1 gives one more signal and then the chain ends. For
                            // example, 3 leads to three more firings.
                            MissedRemindScheduler.saveMissedLeft(AppPrefs.getPrefs().getInt("missed_left", 0) - 1);
                            AudioManager audioManager2 = ctx.getSystemService(AudioManager.class);
                            if (!AppPrefs.getPrefs().getBoolean("night_active", false)) {
                                int ringerMode = audioManager2.getRingerMode();
                                // Ringer mode 1 vibrates and mode 2 plays the short melody. Any
                                // other mode (silent) gives no signal, but the repeat is still
                                // spent and the next one scheduled. Night mode skips the signal
                                // the same way.
                                if (ringerMode != 1) {
                                    if (ringerMode == 2) {
                                        TonePlayer.playMelody("rem:d=16,o=6,b=200:c,p,c", false, false, 0.5f, false, false, 54);
                                    }
                                } else {
                                    // The waveform waits 0 ms, vibrates 120 ms, pauses 120 ms,
                                    // then vibrates 120 ms. Repeat index -1 means it plays once.
                                    long[] pattern = {0, 120, 120, 120};
                                    try {
                                        // From API 31 the default vibrator comes from
                                        // VibratorManager; older versions use the Vibrator
                                        // service.
                                        Vibrator vibrator = Build.VERSION.SDK_INT >= 31 ? ctx.getSystemService(VibratorManager.class).getDefaultVibrator() : ctx.getSystemService(Vibrator.class);
                                        vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
                                    } catch (Exception unused2) {
                                    }
                                }
                            }
                            MissedRemindScheduler.scheduleMissedRemind(ctx);
                        } else {
                            MissedRemindScheduler.saveMissedLeft(0);
                            // The PendingIntent has to be built the same way as when scheduling
                            // (code 30, action MISSED_REMIND) for cancel to match it.
                            ctx.getSystemService(AlarmManager.class).cancel(SceneRenderer.createFeaturePendingIntent(30, ctx, "belnovio.MISSED_REMIND"));
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
