/*
 * Receives the delivery report of a text message sent by SmsSender (requested only while the
 * "sms_delivery" preference is on; extras "uri" of the sent row and "number"). The report's status
 * (from the "pdu" and "format" extras, else the result code) is written into the row's status
 * column; a final status is reported once per message to PhoneUtilsKt.secondaryLogger, which shows
 * "Доставлено:" or "Не доставлено:" with the contact's name and refreshes an open thread.
 */
package com.belnovio.launcher.tel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsMessage;

import app.CodeInputCallback;

import format.PhoneUtilsKt;

import java.util.LinkedHashSet;

public final class SmsDeliveredReceiver extends BroadcastReceiver {
    /** Rows already reported, so the report of a later part of the same message stays silent. */
    private static final LinkedHashSet<String> reported = new LinkedHashSet<>();

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String uri = intent.getStringExtra("uri");
        String number = intent.getStringExtra("number");
        byte[] pdu = intent.getByteArrayExtra("pdu");
        String format = intent.getStringExtra("format");
        // Telephony.Sms status values: below 32 complete, 32..63 still pending, 64 and up failed.
        // The delivery PendingIntents are immutable, so a phone's report carries no pdu: then the
        // broadcast's result code tells (RESULT_OK for a report received).
        int status = pdu == null && getResultCode() == Activity.RESULT_OK ? 0 : 64;
        try {
            SmsMessage message = pdu != null ? SmsMessage.createFromPdu(pdu, format) : null;
            if (message != null) {
                status = message.getStatus();
            }
        } catch (Exception ignored) {
        }
        if (uri != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("status", Integer.valueOf(status));
                ctx.getContentResolver().update(Uri.parse(uri), values, null, null);
            } catch (Exception ignored) {
            }
        }
        if (status >= 32 && status < 64) {
            return;
        }
        if (uri != null) {
            synchronized (reported) {
                if (!reported.add(uri)) {
                    return;
                }
                while (reported.size() > 100) {
                    reported.remove(reported.iterator().next());
                }
            }
        }
        CodeInputCallback logger = PhoneUtilsKt.secondaryLogger;
        if (logger != null && number != null) {
            logger.invoke(number, Boolean.valueOf(status < 32));
        }
    }
}
