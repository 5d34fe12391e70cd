/*
 * Sends text messages through SmsManager on the SIM chosen in preferences and records them in the
 * SMS provider. sendText first writes an outbox row, then attaches that row's URI to per-part sent
 * intents and optional delivery intents aimed at SmsSentReceiver and SmsDeliveredReceiver.
 * setMessageType later updates the type of a row given such a URI string.
 */
package app.calls;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsManager;

import app.launcher.AppPrefs;

import com.belnovio.launcher.tel.SmsDeliveredReceiver;
import com.belnovio.launcher.tel.SmsSentReceiver;

import format.PhoneUtilsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class SmsSender {
    /**
     * Every PendingIntent takes the next value as its request code. Intents for the same receiver
     * differ only in extras, which PendingIntent matching ignores, so unique codes stop
     * FLAG_UPDATE_CURRENT from overwriting an earlier part's extras.
     */
    public static final AtomicInteger requestCodes = new AtomicInteger(1000);
    public static Function1 listener;

    public static SmsManager getSmsManager(Context context) {
        SmsManager smsManager = (SmsManager) context.getSystemService(SmsManager.class);
        // До Android 12 SmsManager не выдаётся как системный сервис
        if (smsManager == null) {
            smsManager = SmsManager.getDefault();
        }
        // A negative getSimSms means no SIM preference. Otherwise the slot is turned into a
        // subscription id, and when none is found the default manager is kept.
        if (AppPrefs.getSimSms() >= 0) {
            Number subId = PhoneUtilsKt.getSubscriptionIdAt(context, AppPrefs.getSimSms());
            if (subId != null) {
                int id = subId.intValue();
                if (Build.VERSION.SDK_INT >= 31) {
                    smsManager = smsManager.createForSubscriptionId(id);
                    Intrinsics.checkNotNullExpressionValue(smsManager, "createForSubscriptionId(...)");
                } else {
                    smsManager = SmsManager.getSmsManagerForSubscriptionId(id);
                    Intrinsics.checkNotNullExpressionValue(smsManager, "getSmsManagerForSubscriptionId(...)");
                }
            }
        }
        Intrinsics.checkNotNull(smsManager);
        return smsManager;
    }

    public static final HashSet pendingNumbers = new HashSet();

    public static boolean sendText(Context ctx, String number, String text) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(number, "number");
        Intrinsics.checkNotNullParameter(text, "text");
        try {
            SmsManager sm = getSmsManager(ctx);
            // divideMessage splits the text into parts that each fit one SMS; a short text gives
            // one part.
            ArrayList parts = sm.divideMessage(text);

            // Заранее пишем сообщение в outbox
            ContentValues cv = new ContentValues();
            cv.put("address", number);
            cv.put("body", text);
            cv.put("date", System.currentTimeMillis());
            cv.put("read", 1);
            cv.put("seen", 1);
            cv.put("type", Telephony.Sms.MESSAGE_TYPE_OUTBOX);
            Uri uri = null;
            try {
                // If the insert fails, uri stays null: the sent intents then carry a null uri and
                // no delivery reports are requested.
                uri = ctx.getContentResolver().insert(Telephony.Sms.Outbox.CONTENT_URI, cv);
            } catch (Exception ignored) {
            }

            // Отчёт об отправке для каждой части сообщения
            ArrayList sentPi = new ArrayList();
            // Example: with 2 parts, two sent intents carry part 0 and part 1 with count 2, and
            // requestCodes advances by 2, or by 4 with delivery reports.
            for (int i = 0; i < parts.size(); i++) {
                Intent si = new Intent(ctx, SmsSentReceiver.class)
                        .putExtra("uri", uri != null ? uri.toString() : null)
                        .putExtra("part", i).putExtra("count", parts.size());
                int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                sentPi.add(PendingIntent.getBroadcast(ctx, requestCodes.incrementAndGet(), si, flags));
            }
            ArrayList deliveryPi = null;
            if (AppPrefs.getBoolean2("sms_delivery", false) && uri != null) {
                deliveryPi = new ArrayList();
                // All delivery intents share one Intent without a part index; only their request
                // codes differ.
                Intent di = new Intent(ctx, SmsDeliveredReceiver.class)
                        .putExtra("uri", uri.toString()).putExtra("number", number);
                int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                for (int i = 0; i < parts.size(); i++)
                    deliveryPi.add(PendingIntent.getBroadcast(ctx, requestCodes.incrementAndGet(), di, flags));
            }
            // true only means the parts were handed to SmsManager; any exception, from the SIM
            // lookup onward, returns false.
            try {
                sm.sendMultipartTextMessage(number, null, parts, sentPi, deliveryPi);
            } catch (Exception e) {
                if (uri != null) setMessageType(Telephony.Sms.MESSAGE_TYPE_FAILED, ctx, uri.toString());
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes type into the row at uri, such as the outbox URI string that sendText puts in the
     * "uri" extra; parse and update errors are ignored.
     */
    public static void setMessageType(int type, Context context, String uri) {
        try {
            ContentResolver cr = context.getContentResolver();
            Uri u = Uri.parse(uri);
            ContentValues values = new ContentValues();
            values.put("type", Integer.valueOf(type));
            cr.update(u, values, null, null);
        } catch (Exception ignored) {
        }
    }
}
