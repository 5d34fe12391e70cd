/*
 * Stores crash and anomaly reports as JSON files named by creation time, in a reports folder under
 * device protected storage, and uploads them through SceneRenderer.requestLicense. Writing is
 * blocked only by an explicit false consent, while sending needs consent to be true. Reports made
 * before the user is asked therefore wait on disk. writeReport trims the folder after each save,
 * and sendPendingReports deletes each file once the server answers. readLogcatTail separately
 * captures recent logcat output with noisy tags filtered out.
 */
package app.launcher;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/* Диагностика: отчёты о сбоях и аномалиях копятся файлами в папке reports и отправляются на сервер
   (SceneRenderer.requestLicense("report", ...)). Без согласия пользователя ничего не шлём. */
public final class ReportManager {

    /** Public key that server answers and licence tokens are verified against. */
    public static final String API_KEY = "MFkwEwRJJpQKco2LHZHCNcXNcx5RAIyDQrKCm7M44JaaYFQ+e6yF4bMMTAAnGNrYkSojJO2LdLWHBrW2QgTpXvopgl8tlOImz2WFTb77L0jh27O8Ub2HMwUv9H==";
    /** Base URL of the licence and report API. */
    public static final String API_BASE = "https://service.example/license-api/";

    /** Включено ли вообще (ключ и адрес сервера заданы). Без этого всё no-op. */
    public static boolean isReportingEnabled() { return !StringsKt.isBlank(API_KEY) && !StringsKt.isBlank(API_BASE); }

    /** Согласие пользователя или null, если ещё не спрашивали. Присылать отчёты — только при true. */
    public static Boolean getReportConsent() {
        // contains is checked first so that a never-set key gives null rather than false; the
        // false default passed to getBoolean never takes effect.
        return AppPrefs.getPrefs().contains("report_consent") ? AppPrefs.getPrefs().getBoolean("report_consent", false) : null;
    }

    /**
     * v is unboxed, so passing null throws a NullPointerException. Once set, the preference never
     * returns to the not-asked state through this method.
     */
    public static void setReportConsent(Boolean v) { AppPrefs.getPrefs().edit().putBoolean("report_consent", v).apply(); }

    // Папка отчётов в хранилище, защищённом устройством (device protected storage).
    public static File getReportDir(Context ctx) { File dir = new File(ctx.createDeviceProtectedStorageContext().getFilesDir(), "reports"); dir.mkdirs(); return dir; }

    /**
     * Forwards to writeReport, so the same consent check and folder trimming apply.
     */
    public static void saveReport(Context ctx, String kind, String message, String detail) { writeReport(ctx, kind, message, detail); }

    /** Шлёт отложенные отчёты залпом (не больше 10 за раз), каждый помечаем did, версией и моделью. */
    public static void sendPendingReports(Context ctx) {
        try {
            if (!isReportingEnabled() || !Intrinsics.areEqual(getReportConsent(), Boolean.TRUE)) return;
            File dir = getReportDir(ctx);
            File[] files = dir.listFiles();
            // listFiles gives null when the folder cannot be listed, and then nothing is sent.
            if (files == null) return;
            List<File> sorted = ArraysKt.sortedWith(files, new SwitchComparator(8));
            List<File> batch = CollectionsKt.take(sorted, 10);
            for (File f : batch) {
                JSONObject report;
                try {
                    String text = FilesKt.readText(f, Charsets.UTF_8);
                    report = new JSONObject(text);
                } catch (Exception e) { f.delete(); continue; }
                // did, app and model are added at send time, not stored in the file, so they
                // reflect the device id and version current when sending.
                report.put("did", SceneRenderer.resolveDeviceId(ctx)).put("app", "2.26-demo-f22")
                        .put("model", Build.MODEL);
                JSONObject resp = SceneRenderer.requestLicense("report", report);
                // сбой отправки → остальное не шлём, файлы остаются до следующего раза
                if (resp == null) return;
                Log.i("BelnovioReport", "отчёт " + f.getName() + ": " + resp.optBoolean("ok"));
                // The file is deleted whether ok is true or false; only a null response keeps it.
                f.delete();
            }
        } catch (Throwable t) {
            // This method has no catch of its own for send failures, so anything thrown after the
            // per-file parse reaches the caller unchecked.
            throw sneakyThrow(t);
        }
    }

    // Сохраняет отчёт файлом, если пользователь явно не отказался; сверх 20 отчётов лишние удаляются.
    public static void writeReport(Context ctx, String kind, String message, String detail) {
        try {
            // Only an explicit false blocks writing. With null (never asked), reports are still
            // stored so they can go out after consent is given.
            if (!isReportingEnabled() || Intrinsics.areEqual(getReportConsent(), Boolean.FALSE)) return;
            // The file name is the current time in milliseconds plus ".json".
            File f = new File(getReportDir(ctx), System.currentTimeMillis() + ".json");
            String content = new JSONObject()
                    .put("kind", kind).put("message", StringsKt.take(message, 300)).put("detail", StringsKt.take(detail, 6000))
                    .toString();
            FilesKt.writeText(f, content, Charsets.UTF_8);
            File[] files = getReportDir(ctx).listFiles();
            if (files != null) {
                // The trim runs after the new file is written, so the listing already includes it.
                Iterator it = CollectionsKt.dropLast(ArraysKt.sortedWith(files, new SwitchComparator(9)), 20).iterator();
                while (it.hasNext()) { ((File) it.next()).delete(); }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Шумные теги, строки с которыми не попадают в хвост logcat.
    public static final List ignoredLogTags = CollectionsKt.listOf(new String[]{"AudioTrack", "BufferQueue", "BLASTBufferQueue", "GED", "OpenGLRenderer", "Choreographer", "ImeTracker", "InsetsController", "ViewRootImpl", "hidden method"});

    /** Хвост logcat (последние 600 строк без шумных тегов, не длиннее 2400 символов). Пусто, если прочитать не удалось. */
    public static String readLogcatTail() {
        try {
            // -d dumps the buffer and exits instead of following, so the reader reaches end of
            // stream. -t 600 keeps the last 600 lines, and -v time prefixes each line with a
            // timestamp.
            Process p = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-t", "600", "-v", "time"});
            InputStream is = p.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, Charsets.UTF_8);
            BufferedReader reader = new BufferedReader(isr, 8192);
            List<String> lines = new ArrayList<>();
            try {
                for (Iterator it = TextStreamsKt.lineSequence(reader).iterator(); it.hasNext();) { String line = (String) it.next(); lines.add(line); }
            } catch (Throwable th) {
                CloseableKt.closeFinally(reader, th);
                throw th;
            }
            CloseableKt.closeFinally(reader, null);
            List<String> lines2 = new ArrayList<>();
            outer:
            for (String line : lines) {
                // A line is dropped as soon as it matches any entry of ignoredLogTags; continue
                // outer moves straight to the next line.
                for (Object tag : ignoredLogTags) {
                    if (StringsKt.contains(line, (String) tag, false)) continue outer;
                }
                lines2.add(line);
            }
            return StringsKt.takeLast(CollectionsKt.joinToString(lines2, "\n", "", "", -1, "...", null), 2400);
        } catch (Throwable e) {
            // Any failure, including a refused logcat exec, gives an empty string instead of an
            // error.
            return "";
        }
    }

    /** Пробрасывает исключение как есть, не объявляя его в throws. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}
