/*
 * Passes each incoming broadcast to a new background thread that runs ReceiverTask in mode 0.
 */
package com.belnovio.launcher.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.launcher.ReceiverTask;

// Файл: InboxReceiver — переносит обработку входящего broadcast'а
// в фоновый поток (ReceiverTask, режим 0), удерживая его через goAsync().
public final class InboxReceiver extends BroadcastReceiver {
    /** The OK broadcast result code (Activity.RESULT_OK); ReceiverTask reads it before its job. */
    public static final int RESULT_OK = android.app.Activity.RESULT_OK;

    @Override
    public final void onReceive(Context ctx, Intent intent) {
        // goAsync keeps the broadcast pending after onReceive returns; its PendingResult goes to
        // ReceiverTask along with the context.
        BroadcastReceiver.PendingResult goAsync = goAsync();
        new Thread(new ReceiverTask(ctx, goAsync, 0)).start();
    }
}
