/*
 * The app-store poll: runs ActionRunnable kind 3 (the check of the store's own packages) on a
 * background thread with the application context.
 */
package com.belnovio.launcher.core;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.launcher.ActionRunnable;

public final class StorePollReceiver extends BroadcastReceiver {
    /** The PendingIntent flags a poll is armed with (UPDATE_CURRENT | IMMUTABLE). */
    public static final int DEFAULT_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    @Override
    public void onReceive(Context ctx, Intent intent) {
        new Thread(new ActionRunnable(3, ctx.getApplicationContext())).start();
    }
}
