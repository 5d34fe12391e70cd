/*
 * Restores the app's scheduled work after a boot or after this package is replaced, since alarms
 * do not survive either event. It re-arms alarms and the daily licence check. It registers the
 * update poll: a repeating UpdatePollReceiver broadcast first due in 10 minutes, then roughly
 * every 3 hours. It then initializes and starts services through AppController. On
 * MY_PACKAGE_REPLACED only, it also calls onAppUpdated and brings MainActivity to the front. Night
 * mode, the hourly announcement and volumes are restored last.
 */
package com.belnovio.launcher.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.launcher.AppController;
import app.launcher.SceneRenderer;

import com.belnovio.launcher.MainActivity;

import java.util.Objects;

// Файл: BootReceiver — после загрузки или обновления пакета заново
// планирует сигналы и проверки, ставит опрос обновлений (каждые 3 часа,
// первый через 10 минут) и запускает сервисы. После MY_PACKAGE_REPLACED
// дополнительно вызывает AppController.onAppUpdated и открывает MainActivity.
// Зависимости:
//  - app.launcher.AppController.initialize/startServices/onAppUpdated.
//  - app.launcher.SceneRenderer.scheduleAlarms/scheduleNightMode/scheduleHourlyTalk.
//  - app.launcher.SceneRenderer.restoreVolumes — громкости.
public final class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context ctx, Intent intent) {
        SceneRenderer.scheduleAlarms(ctx);
        SceneRenderer.scheduleDailyLicenseCheck(ctx);
        try {
            // 600000 ms is 10 minutes to the first poll and 10800000 ms is 3 hours between polls.
            // The inexact repeat lets the system batch them. Request code 78 with the update flag
            // replaces any earlier registration rather than adding a second one.
            ctx.getSystemService(AlarmManager.class).setInexactRepeating(1, System.currentTimeMillis() + 600000, 10800000L, PendingIntent.getBroadcast(ctx, 78, new Intent(ctx, UpdatePollReceiver.class), 201326592));
        } catch (Exception unused) {
        }
        AppController.initialize(ctx);
        AppController.startServices(ctx);
        // The package-replaced check is done twice on purpose, so onAppUpdated has run before
        // MainActivity is opened.
        if (Objects.equals(intent.getAction(), "android.intent.action.MY_PACKAGE_REPLACED")) {
            NetSwitchService netSwitchService = NetSwitchService.instance;
            AppController.onAppUpdated(ctx);
        }
        if (Objects.equals(intent.getAction(), "android.intent.action.MY_PACKAGE_REPLACED")) {
            try {
                // The new-task flag is needed because a receiver has no activity task to start
                // from. A refused start is ignored so the scheduling below still runs.
                ctx.startActivity(new Intent(ctx, MainActivity.class).addFlags(268435456));
            } catch (Exception unused2) {
            }
        }
        SceneRenderer.scheduleNightMode(ctx);
        SceneRenderer.scheduleHourlyTalk(ctx);
        SceneRenderer.restoreVolumes(ctx);
    }
}
