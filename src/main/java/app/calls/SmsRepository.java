/*
 * Reads, writes and deletes rows of the system SMS provider, and raises the alert for a new
 * message. Every read goes through query2, which turns provider rows into Sms objects
 * sorted by date and capped at a limit. findByAddress and getByType only choose the selection and
 * the cap, and deleteByType deletes by id whatever getByType returns. Provider errors are
 * swallowed everywhere, so callers get an empty or partial list, or no change.
 */
package app.calls;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.provider.Telephony;

import app.launcher.AppPrefs;
import app.launcher.RingerProfile;
import app.launcher.RingerProfiles;
import app.launcher.StringPair;
import app.launcher.TonePlayer;

import kotlin.collections.CollectionsKt;

import format.PhoneUtilsKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;

public final class SmsRepository {
    public static final SmsRepository INSTANCE = new SmsRepository();

    /**
     * Returns up to 1000 non-draft messages for one correspondent, oldest first. Only the digits
     * are kept, and their tail from StringsKt.takeLast(…, 10) is matched as a suffix. So "+7 912
     * 345-67-89" (digits 79123456789, tail 9123456789) also matches a stored "89123456789".
     */
    public static ArrayList findByAddress(Context ctx, String address) {
        String q;
        String str;
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(address, "address");
        StringBuilder sb = new StringBuilder();
        int length = address.length();
        for (int i = 0; i < length; i++) {
            char ch = address.charAt(i);
            if (Character.isDigit(ch)) {
                sb.append(ch);
            }
        }
        String lastDigits = StringsKt.takeLast(sb.toString(), 10);
        // With fewer than 5 digits, such as a short code or a sender name without digits, the
        // address is matched exactly as given instead.
        if (lastDigits.length() >= 5) {
            q = "address LIKE ? AND type IN (1,2,4,5,6)";
            // Only digits follow the %, so the address cannot add LIKE wildcards of its own.
            str = "%" + lastDigits;
        } else {
            q = "address=? AND type IN (1,2,4,5,6)";
            str = address;
        }
        ArrayList list = query2(ctx, q, new String[]{str}, 1000, false);
        Collections.reverse(list);
        return list;
    }

    // Помечает сообщение прочитанным
    public static void markAsRead(Context ctx, long id) {
        // Sets both read and seen on the row with this _id; an unknown id changes nothing and
        // errors are ignored.
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        try {
            ContentValues cv = new ContentValues();
            cv.put("read", 1);
            cv.put("seen", 1);
            ctx.getContentResolver().update(
                    Telephony.Sms.CONTENT_URI, cv, "_id=?", new String[]{String.valueOf(id)});
        } catch (Exception ignored) {
        }
    }

    // Сигнал о новом SMS: мелодия и/или вибрация по текущему профилю
    public static void notifyNewMessage(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        // The wake, the sound and the vibration each have their own try block, so a failure in one
        // does not stop the others.
        try {
            // Включить экран примерно на 4 с
            PowerManager pm = ctx.getSystemService(PowerManager.class);
            // The timed acquire releases itself after 4000 ms, so no release call follows.
            pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | 0x10000000 /* ACQUIRE_CAUSE_WAKE_UP, not in the API 35 stubs */
                    | PowerManager.ON_AFTER_RELEASE, "belnovio:wake").acquire(4000);
        } catch (Exception ignored) {
        }
        RingerProfile prof = RingerProfiles.currentProfile();
        if (prof.sound) {
            // Falls back to the system default notification sound when no smsTunes entry matches
            // the sms_tune preference or the entry's melody string is empty.
            StringPair tune = (StringPair) CollectionsKt.getOrNull(TonePlayer.smsTunes, AppPrefs.getInt2(5, "sms_tune"));
            if (tune != null && tune.second.length() > 0)
                TonePlayer.playMelody(tune.second, false, false, 0.8f, false, false, 54);
            else try {
                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone rt = RingtoneManager.getRingtone(ctx, uri);
                if (rt != null) rt.play();
            } catch (Exception ignored) {
            }
        }
        if (prof.vibrate) {
            // Timings are in ms: no delay, buzz 250, pause 150, buzz 250; repeat index -1 plays
            // the pattern once.
            long[] pattern = {0, 250, 150, 250};
            try {
                Vibrator v = Build.VERSION.SDK_INT >= 31
                        ? ctx.getSystemService(VibratorManager.class).getDefaultVibrator()
                        : ctx.getSystemService(Vibrator.class);
                v.vibrate(VibrationEffect.createWaveform(pattern, -1));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Sorts by date, stops after limit rows, and maps a null address or body to "" and a null
     * status to -1. A null cursor or any exception returns whatever was collected so far, possibly
     * an empty list.
     */
    public static ArrayList query2(Context ctx, String where, String[] args, int limit, boolean asc) {
        ArrayList list = new ArrayList();
        try {
            Cursor cur = ctx.getContentResolver().query(Telephony.Sms.CONTENT_URI,
                    new String[]{"_id", "address", "body", "date", "read", "type", "status"},
                    where, args, "date " + (asc ? "ASC" : "DESC"));
            if (cur == null) return list;
            try {
                while (cur.moveToNext()) {
                    if (list.size() >= limit) break;
                    list.add(new Sms(cur.getLong(0),
                            Objects.toString(cur.getString(1), ""),
                            Objects.toString(cur.getString(2), ""),
                            cur.getLong(3), cur.getInt(4) != 0, cur.getInt(5),
                            cur.isNull(6) ? -1 : cur.getInt(6)));
                }
            } catch (Throwable t) {
                PhoneUtilsKt.closeFinally(cur, t);
                throw t;
            }
            PhoneUtilsKt.closeFinally(cur, null);
        } catch (Exception ignored) {
        }
        return list;
    }

    // Сохранить черновик
    public static void saveDraft(Context ctx, String address, String body) {
        // Each call inserts a new draft stamped with the current time and marked read, which
        // getByType then returns for type 3; body may be null.
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(address, "address");
        try {
            ContentValues cv = new ContentValues();
            cv.put("address", address);
            cv.put("body", body);
            cv.put("date", System.currentTimeMillis());
            cv.put("read", 1);
            cv.put("type", Telephony.Sms.MESSAGE_TYPE_DRAFT);
            ctx.getContentResolver().insert(Telephony.Sms.Draft.CONTENT_URI, cv);
        } catch (Exception ignored) {
        }
    }

    // Удалить сообщения нужного типа
    public void deleteByType(Context ctx, int type) {
        // Deletes only what getByType returns, so one call removes at most its cap (2000, 300 or
        // 100). Each delete goes by _id, and a failure skips just that message.
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Iterator it = getByType(ctx, type).iterator();
        while (it.hasNext()) {
            long id = ((Sms) it.next()).id;
            try {
                ctx.getContentResolver().delete(
                        ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, id), null, null);
            } catch (Exception ignored) {
            }
        }
    }

    // Выборка по типу: 0=все, 1=входящие, 3=драфты, иначе — исходящие
    public ArrayList getByType(Context ctx, int type) {
        // Case 3 follows default but still returns drafts; 2, 4 and any other value return types
        // 2, 4, 5 and 6. Every list is newest first.
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        switch (type) {
            case 0:
                return query2(ctx, "type IN (1,2,4,5,6)", null, 2000, false);
            case 1:
                return query2(ctx, "type=1", null, 300, false);
            case 2:
            case 4:
            default:
                return query2(ctx, "type IN (2,4,5,6)", null, 300, false);
            case 3:
                return query2(ctx, "type=3", null, 100, false);
        }
    }
}
