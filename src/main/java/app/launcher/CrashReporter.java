/*
 * Chains onto the handler that was installed before it, so that handler must be captured and
 * passed in before this one is set.
 */
package app.launcher;

import android.content.Context;
import android.util.Log;

import kotlin.text.StringsKt;

/**
 * Глобальный обработчик крашей: при любом необработанном исключении (в том числе в фоновых
 * потоках) пишет отчёт и затем передаёт исключение прежнему обработчику, если он задан.
 */
public final class CrashReporter implements Thread.UncaughtExceptionHandler {
    public final Context context;
    public final Thread.UncaughtExceptionHandler defaultHandler;
    public CrashReporter(Context ctx, Thread.UncaughtExceptionHandler def) {
        context = ctx;
        defaultHandler = def;
    }
    @Override public void uncaughtException(Thread t, Throwable e) {
        try {
            // The title is the exception class name plus its message, or an empty string when the
            // message is null. The body is the stack trace passed through StringsKt.take with 3500,
            // followed by the log tail.
            ReportManager.writeReport(context, "crash",
                    e.getClass().getName() + ": " + (e.getMessage() != null ? e.getMessage() : ""),
                    StringsKt.take(Log.getStackTraceString(e), 3500) + "\n--- журнал\n" + ReportManager.readLogcatTail());
        } catch (Throwable ignored) {}
        // The hand-off runs after the report attempt, so the previous handler still receives every
        // exception.
        if (defaultHandler != null) defaultHandler.uncaughtException(t, e);
    }
}
