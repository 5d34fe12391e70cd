/*
 * Builds a JSON snapshot of the launcher's state on this device and either uploads it or turns it
 * into readable text. The snapshot covers build properties, role status, owner flag, dialers,
 * denied permissions, SIM slot states, IMS, call-capable accounts and screen. sendDiagnostics runs
 * only when ReportManager's reporting switch, the stored consent and SceneRenderer's license flag
 * all pass. It then hashes the snapshot so an unchanged one is not resent within a day. Counters
 * are kept as JSON strings in AppPrefs through loadPrefJson and savePrefJson and go into every
 * snapshot. logBuffer is static state shared between threads and guarded by its own monitor in
 * appendLog and buildSummary.
 */
package app.launcher;

import android.app.role.RoleManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/* Анонимная диагностика: собираем НЕ пользовательские данные, а СОСТОЯНИЕ лаунчера на этом устройстве
   (прошивка, роли, разрешения, SIM), чтобы по присланному отпечатку понять, на какой прошивке и в каком
   состоянии что-то ломается. Никаких номеров и контактов — только статус функций и версию прошивки.
   Отправка — только при согласии пользователя. */
public abstract class Diagnostics {

    /** Журнал последних действий с отметкой времени (хранится не больше 30 строк). */
    public static void appendLog(String msg) { synchronized (logBuffer) { logBuffer.addLast(new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()) + " " + msg); while (logBuffer.size() > 30) logBuffer.removeFirst(); } }

    /**
     * Read-modify-write of the diag_stats object: a missing key reads as 0 through optInt, so the
     * first call for a key stores 1. Any failure is swallowed and that increment is lost.
     */
    public static void incrementStat(String k) { try { JSONObject o = loadPrefJson("diag_stats"); o.put(k, o.optInt(k) + 1); savePrefJson("diag_stats", o); } catch (Exception ignored) { } }

    /** Собрать отпечаток и отправить: без force — не чаще раза в сутки, если отпечаток не изменился. */
    public static void sendDiagnostics(Context ctx, boolean force) {
        // The method returns silently unless reporting is configured, the stored consent passes
        // the check against Boolean.TRUE, and SceneRenderer reports the license as enabled. A null
        // consent (never asked) is not TRUE, so it also stops here.
        if (!ReportManager.isReportingEnabled() || !kotlin.jvm.internal.Intrinsics.areEqual(ReportManager.getReportConsent(), Boolean.TRUE) || !SceneRenderer.isLicenseEnabled()) return;
        try {
            JSONObject info = collectDeviceInfo(ctx);
            // The hash covers the whole serialized snapshot, including the keys and stats
            // counters. Any counter change therefore counts as a new fingerprint and bypasses the
            // one-day wait.
            int hash = info.toString().hashCode();
            // diag_sent and diag_hash both default to 0, so on the first run the elapsed time is
            // the whole epoch and the daily window never blocks.
            long sentAt = AppPrefs.getPrefs().getLong("diag_sent", 0L);
            // тот же слепок повторно шлём не чаще раза в сутки
            if (!force && hash == AppPrefs.getPrefs().getInt("diag_hash", 0) && System.currentTimeMillis() - sentAt < 24 * 3_600_000L) return;
            // did and cid wrap the snapshot but are not part of the hash, which was taken from
            // info alone, so they never affect the resend check.
            JSONObject report = new JSONObject().put("did", SceneRenderer.resolveDeviceId(ctx)).put("cid", SceneRenderer.getLicenseCid()).put("info", info);
            JSONObject resp = SceneRenderer.requestLicense("diag", report);
            if (resp == null) return; // не ушло — попробуем в следующий раз
            // Only a response with ok true records the hash and send time. A false or missing ok
            // leaves both untouched, so the next call resends even without force.
            if (resp.optBoolean("ok")) {
                AppPrefs.getPrefs().edit().putInt("diag_hash", hash).putLong("diag_sent", System.currentTimeMillis()).apply();
            }
        } catch (Exception ignored) { }
    }

    /**
     * Most sections sit in their own try, so a failure drops just that key, or for owner and
     * accounts writes false or -1 instead. A failure outside those blocks, such as in the
     * permission loop or the prefs reads, ends the whole call and is rethrown unchecked.
     */
    public static JSONObject collectDeviceInfo(Context ctx) {
        try {
            JSONObject info = new JSONObject();
            // прошивка устройства
            info.put("build", new JSONObject()
                    .put("model", Build.MODEL).put("device", Build.DEVICE).put("product", Build.PRODUCT)
                    // SERIAL/ANDROID_ID не собираем
                    .put("brand", Build.BRAND).put("manufacturer", Build.MANUFACTURER)
                    .put("hardware", Build.HARDWARE).put("display", Build.DISPLAY).put("incremental", Build.VERSION.INCREMENTAL)
                    .put("fingerprint", Build.FINGERPRINT)
                    .put("release", Build.VERSION.RELEASE).put("sdk", Build.VERSION.SDK_INT)
                    .put("patch", Build.VERSION.SECURITY_PATCH).put("locale", Locale.getDefault().toString()));
            // версия лаунчера + id конфига устройства
            info.put("app", "2.26-demo-f22").put("device_cfg", "f22");
            // статус системных ролей (true/false/null = роль не поддерживается этой прошивкой)
            try {
                // The roles object is put only after the loop finishes. A failure on any role,
                // including a missing role service, leaves the roles key absent rather than half
                // filled.
                RoleManager rm = ctx.getSystemService(RoleManager.class);
                JSONObject roles = new JSONObject();
                for (kotlin.Pair r : (List<kotlin.Pair>) kotlin.collections.CollectionsKt.listOf(new kotlin.Pair[]{new kotlin.Pair("home", "android.app.role.HOME"), new kotlin.Pair("dialer", RoleManager.ROLE_DIALER), new kotlin.Pair("sms", RoleManager.ROLE_SMS), new kotlin.Pair("assistant", "android.app.role.ASSISTANT")})) {
                    String name = (String) r.getFirst(), role = (String) r.getSecond();
                    // For a role this firmware does not offer, the value passed is null. org.json
                    // treats putting null as removing the key, so readers see such a role as
                    // missing from roles.
                    roles.put(name, rm.isRoleAvailable(role) ? (Boolean) rm.isRoleHeld(role) : null);
                }
                info.put("roles", roles);
            } catch (Exception ignored) { }
            // является ли приложение владельцем устройства
            try { info.put("owner", KioskManager.isDeviceOwner(ctx)); } catch (Exception e) { info.put("owner", false); }
            // звонилка по умолчанию и системная звонилка
            try { String dialer = ctx.getSystemService(TelecomManager.class).getDefaultDialerPackage(); info.put("dialer", dialer == null ? "" : dialer); } catch (Exception ignored) { }
            // Both dialer keys store an empty string for a null package, so each key is present
            // whenever its call succeeds.
            try { String sysDialer = ctx.getSystemService(TelecomManager.class).getSystemDialerPackage(); info.put("sys_dialer", sysDialer != null ? sysDialer : ""); } catch (Exception ignored) { }
            // какие «опасные» разрешения не выданы (имена без префикса)
            ArrayList denied = new ArrayList<>();
            // Each listed permission is checked against this app's own grants, in list order, and
            // only those not granted are collected.
            Iterator permIt = dangerousPermissions.iterator();
            while (permIt.hasNext()) {
                Object perm = permIt.next();
                if (ctx.checkSelfPermission((String) perm) != PackageManager.PERMISSION_GRANTED) denied.add(perm);
            }
            ArrayList deniedNames = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(denied, 10));
            // The raw names collected above are never stored; only the converted form of each one
            // goes under denied, in the same order.
            for (Object perm : denied) deniedNames.add(kotlin.text.StringsKt.substringAfterLast((String) perm, '.', (String) perm));
            info.put("denied", new JSONArray(deniedNames));
            // SIM: состояние слотов и регистрация IMS
            try {
                TelephonyManager tm = ctx.getSystemService(TelephonyManager.class);
                // The number of slots queried comes from getActiveModemCount, and each slot index
                // taken from slots is passed to getSimState.
                kotlin.ranges.IntRange slots = kotlin.ranges.RangesKt.until(0, tm.getActiveModemCount());
                ArrayList sims = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(slots, 10));
                Iterator slotIt = slots.iterator();
                while (slotIt.hasNext()) {
                    int simState = tm.getSimState(((kotlin.ranges.IntProgressionIterator) slotIt).nextInt());
                    String stateName;
                    // Codes without a label, such as 0 or anything above 8, fall to default and
                    // are stored as their decimal text, so 0 becomes "0".
                    switch (simState) {
                        case 1: stateName = "нет"; break;
                        case 2: stateName = "PIN"; break;
                        case 3: stateName = "PUK"; break;
                        case 4: stateName = "залочена"; break;
                        case 5: stateName = "готова"; break;
                        case 6: stateName = "не готова"; break;
                        case 7: stateName = "отключена"; break;
                        case 8: stateName = "ошибка"; break;
                        default: stateName = String.valueOf(simState); break;
                    }
                    sims.add(stateName);
                }
                info.put("sims", new JSONArray(sims));
                Object ims = null;
                // The method is looked up by reflection and any Throwable is caught. A missing or
                // failing method therefore leaves ims null instead of aborting the SIM section.
                try { ims = tm.getClass().getMethod("isImsRegistered").invoke(tm); } catch (Throwable ignored) { }
                info.put("ims", ims); // true/false/null (нет API)
            } catch (Exception ignored) { }
            // сколько учётных записей телефонии, способных звонить (-1 — не удалось узнать)
            try { info.put("accounts", ctx.getSystemService(TelecomManager.class).getCallCapablePhoneAccounts().size()); } catch (Exception e) { info.put("accounts", -1); }
            info.put("sim_calls", AppPrefs.getSimCalls());
            // накопленные счётчики из настроек
            info.put("keys", loadPrefJson("diag_keys"));
            // Both counter objects are read fresh on each call. A missing or unparseable pref
            // gives an empty object, so keys and stats are always present.
            info.put("stats", loadPrefJson("diag_stats"));
            // экран: разрешение и плотность; есть ли сенсорный экран
            try {
                android.util.DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
                // The format is width, x, height, then " @" and the density, e.g. "1080x1920
                // @420".
                info.put("screen", dm.widthPixels + "x" + dm.heightPixels + " @" + dm.densityDpi);
            } catch (Exception ignored) { }
            // This line is outside any inner try, so a failure here reaches the outer catch and is
            // rethrown.
            info.put("touch", ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN));
            return info;
        } catch (Throwable t) {
            // The original Throwable is rethrown unchanged. sendDiagnostics catches only
            // Exception, so an Error from here still escapes it.
            throw sneakyThrow(t);
        }
    }

    /**
     * A stored null or the "{}" default gives an empty object. Corrupt JSON also gives an empty
     * object, and the next savePrefJson then overwrites the bad string.
     */
    public static JSONObject loadPrefJson(String key) { try { String s = AppPrefs.getPrefs().getString(key, "{}"); return new JSONObject(s != null ? s : "{}"); } catch (Exception e) { return new JSONObject(); } }

    /**
     * apply() writes to disk asynchronously, but the in-memory preferences change at once, so an
     * immediate loadPrefJson reads the new value back.
     */
    public static void savePrefJson(String key, JSONObject obj) { AppPrefs.getPrefs().edit().putString(key, obj.toString()).apply(); }

    /** Читаемая сводка: прошивка, роли, владелец, звонилка, невыданные разрешения, SIM и журнал последних действий. */
    public static String buildSummary(Context ctx) {
        // A fresh snapshot is built on every call rather than reusing the last one sent. If build
        // were absent, the four fields print as the text "null".
        JSONObject info = collectDeviceInfo(ctx);
        JSONObject bd = info.optJSONObject("build");
        String disp = bd != null ? bd.optString("display") : null, incr = bd != null ? bd.optString("incremental") : null,
                rel = bd != null ? bd.optString("release") : null, sp = bd != null ? bd.optString("patch") : null;
        JSONObject roles = info.optJSONObject("roles");
        boolean isOwner = info.optBoolean("owner");
        String defaultDialer = info.optString("dialer");
        JSONArray denied = info.optJSONArray("denied"), sims = info.optJSONArray("sims");
        int accounts = info.optInt("accounts");
        String logTail;
        // The log is read under the same monitor that appendLog holds while adding and trimming
        // entries.
        synchronized (logBuffer) { logTail = kotlin.collections.CollectionsKt.joinToString(logBuffer, "\n", "", "", -1, "...", null); }
        return "прошивка: " + disp + " / " + incr + " (Android " + rel + ", патч " + sp + ")\n"
                + "роли: " + roles + ", владелец: " + isOwner + ", звонилка: " + defaultDialer + "\n"
                + "нет разрешений: " + denied + "\n" + "SIM: " + sims
                + ", учётных записей: " + accounts + "\n" + "--- последние действия\n" + logTail;
    }

    public static final HashSet pendingKeys = new HashSet();
    public static int sentCount = 0;
    public static long lastSentMillis = 0, firstSeenMillis = 0, lastCheckMillis = 0;
    /**
     * These are full permission names, the form checkSelfPermission expects. Their order here is
     * the order of the denied array in snapshots.
     */
    public static final List dangerousPermissions = kotlin.collections.CollectionsKt.listOf(new String[]{"android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE", "android.permission.ANSWER_PHONE_CALLS", "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG", "android.permission.READ_CONTACTS", "android.permission.SEND_SMS", "android.permission.RECEIVE_SMS", "android.permission.READ_SMS", "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_NUMBERS", "android.permission.POST_NOTIFICATIONS", "android.permission.WRITE_SECURE_SETTINGS"});
    /**
     * This buffer is shared across threads, and every access in this class holds its monitor.
     */
    public static final kotlin.collections.ArrayDeque logBuffer = new kotlin.collections.ArrayDeque();
    public static String lastMessage = "";

    /**
     * Maps the codes 0 to 12 to fixed names. Any other code returns its decimal text, e.g. 42
     * becomes "42".
     */
    public static String callStateName(int s) { switch (s) { case 0: return "UNKNOWN"; case 1: return "ERROR"; case 2: return "LOCAL"; case 3: return "REMOTE"; case 4: return "CANCELED"; case 5: return "MISSED"; case 6: return "REJECTED"; case 7: return "BUSY"; case 8: return "RESTRICTED"; case 9: return "OTHER"; case 10: return "CONNECTION_MANAGER_NOT_SUPPORTED"; case 11: return "ANSWERED_ELSEWHERE"; case 12: return "CALL_PULLED"; default: return String.valueOf(s); } }

    /** Пробрасывает исключение как есть, не объявляя его в throws. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(t); nothing is
        // ever returned.
        throw (T) t;
    }
}
