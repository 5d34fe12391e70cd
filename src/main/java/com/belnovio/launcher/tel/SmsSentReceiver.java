/*
 * Receives the sent result of each part of a text message sent by SmsSender (its explicit
 * PendingIntents carry the outbox row "uri", the "part" index and the part "count"). A failed part
 * marks the row FAILED (5); the last part, with no part failed, marks it SENT (2). Each message is
 * reported once, on its first failure or its last part, to SmsSender.listener (the composer's or
 * the thread's toast), which is then cleared; with no listener a failure is shown as a toast.
 */
package com.belnovio.launcher.tel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.calls.SmsSender;

import kotlin.jvm.functions.Function1;

import java.util.HashSet;

public final class SmsSentReceiver extends BroadcastReceiver {
    /** Outbox rows of messages with a failed part, so later parts report nothing more. */
    private static final HashSet<String> failedUris = new HashSet<>();

    @Override
    public void onReceive(Context ctx, Intent intent) {
        boolean ok = getResultCode() == Activity.RESULT_OK;
        String uri = intent.getStringExtra("uri");
        int part = intent.getIntExtra("part", 0);
        int count = intent.getIntExtra("count", 1);
        boolean last = part >= count - 1;
        boolean report;
        synchronized (failedUris) {
            boolean failedBefore = uri != null && failedUris.contains(uri);
            if (!ok) {
                report = !failedBefore;
                if (uri != null) {
                    failedUris.add(uri);
                    SmsSender.setMessageType(5, ctx, uri);
                }
            } else {
                report = last && !failedBefore;
                if (uri != null && report) {
                    SmsSender.setMessageType(2, ctx, uri);
                }
            }
            if (last && uri != null && failedBefore) {
                failedUris.remove(uri);
            }
        }
        if (!report) {
            return;
        }
        Function1 listener = SmsSender.listener;
        SmsSender.listener = null;
        if (listener != null) {
            listener.invoke(Boolean.valueOf(ok));
        } else if (!ok) {
            Toast.makeText(ctx, "Сообщение не отправлено", Toast.LENGTH_LONG).show();
        }
    }
}
