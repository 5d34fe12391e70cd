/*
 * Passes each incoming broadcast to a new background thread that runs ReceiverTask in mode 1.
 */
package com.belnovio.launcher.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.launcher.ReceiverTask;

// Файл: LicenseReceiver — переносит обработку broadcast'а в фоновый
// поток (ReceiverTask, режим 1), удерживая его через goAsync().
public final class LicenseReceiver extends BroadcastReceiver {
    /** The OK broadcast result code (Activity.RESULT_OK); ReceiverTask reads it before its job. */
    public static final int RESULT_OK = android.app.Activity.RESULT_OK;

    @Override
    public final void onReceive(Context ctx, Intent intent) {
        // goAsync keeps the broadcast pending after onReceive returns; the PendingResult goes with
        // the context to ReceiverTask.
        BroadcastReceiver.PendingResult goAsync = goAsync();
        new Thread(new ReceiverTask(ctx, goAsync, 1)).start();
    }
}
