/*
 * The hourly weather poll that AppController arms (request code 79) while weather is on. The
 * download (when a place is set and an update is due) runs on a background thread through
 * ReceiverTask kind 3, which redraws through DelayedRunner and finishes the held broadcast.
 */
package com.belnovio.launcher.core;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.launcher.ReceiverTask;

public final class WeatherReceiver extends BroadcastReceiver {
    /** The PendingIntent flags the poll is armed with (UPDATE_CURRENT | IMMUTABLE). */
    public static final int DEFAULT_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    @Override
    public void onReceive(Context ctx, Intent intent) {
        BroadcastReceiver.PendingResult pending = goAsync();
        new Thread(new ReceiverTask(ctx, pending, 3)).start();
    }
}
