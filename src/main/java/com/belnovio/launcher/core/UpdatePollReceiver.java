/*
 * The periodic update poll: MainActivity and BootReceiver arm an inexact repeating alarm (request
 * code 78, every 3 h) to this receiver. The check (SceneRenderer.checkForUpdate) runs on a
 * background thread through ReceiverTask kind 2, which finishes the held broadcast.
 */
package com.belnovio.launcher.core;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.launcher.ReceiverTask;

public final class UpdatePollReceiver extends BroadcastReceiver {
    /** The PendingIntent flags the poll is armed with (UPDATE_CURRENT | IMMUTABLE). */
    public static final int DEFAULT_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    @Override
    public void onReceive(Context ctx, Intent intent) {
        BroadcastReceiver.PendingResult pending = goAsync();
        new Thread(new ReceiverTask(ctx, pending, 2)).start();
    }
}
