/*
 * Runs the background work behind several broadcast receivers, chosen by kind. Kind 2 checks for
 * an update and kind 1 runs the periodic license check. Kind 0 posts a new-message notification
 * when allowed, then sends reports and diagnostics. Any other kind refreshes the weather. Every
 * path finishes the receiver's PendingResult in a finally block, on normal returns and on
 * exceptions, so the broadcast is always released. The work itself always receives the application
 * context rather than the receiver's context, except for the notification and the weather update.
 */
package app.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;

import app.calls.SmsRepository;

import com.belnovio.launcher.core.InboxReceiver;
import com.belnovio.launcher.core.LicenseReceiver;
import com.belnovio.launcher.core.UpdatePollReceiver;
import com.belnovio.launcher.core.WeatherReceiver;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashSet;
import java.util.List;

public final class ReceiverTask implements Runnable {
    public final int kind;
    public final Context context;
    /**
     * This must be finished exactly once, and each branch of run does so in its own finally block.
     */
    public final BroadcastReceiver.PendingResult result;

    public ReceiverTask(Context context, BroadcastReceiver.PendingResult pendingResult, int kind) {
        this.kind = kind;
        this.context = context;
        this.result = pendingResult;
    }

    @Override
    public final void run() {
        BroadcastReceiver.PendingResult pendingResult = this.result;
        Context context = this.context;
        // Cases match by value, so default, although it is written before case 1, still handles
        // only values other than 0, 1 and 2.
        switch (this.kind) {
            case 2:
                int updateFlags = UpdatePollReceiver.DEFAULT_FLAGS;
                try {
                    Context applicationContext = context.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                    SceneRenderer.checkForUpdate(applicationContext);
                    return;
                } finally {
                    pendingResult.finish();
                }
            case 0:
                int inboxResult = InboxReceiver.RESULT_OK;
                try {
                    AppController appController = AppController.shared;
                    Context applicationContext2 = context.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext2, "getApplicationContext(...)");
                    // A failed notification is swallowed so that the reports and diagnostics below
                    // are still sent.
                    if (appController.shouldNotify(applicationContext2)) {
                        try {
                            SmsRepository.notifyNewMessage(context);
                        } catch (Exception unused) {
                        }
                    }
                    List reports = ReportManager.ignoredLogTags;
                    Context applicationContext3 = context.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext3, "getApplicationContext(...)");
                    ReportManager.sendPendingReports(applicationContext3);
                    HashSet pendingKeys = Diagnostics.pendingKeys;
                    Context applicationContext4 = context.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext4, "getApplicationContext(...)");
                    Diagnostics.sendDiagnostics(applicationContext4, false);
                    return;
                } finally {
                    pendingResult.finish();
                }
            default:
                int weatherFlags = WeatherReceiver.DEFAULT_FLAGS;
                try {
                    AppController appController2 = AppController.instance;
                    Intrinsics.checkNotNullParameter(context, "ctx");
                    // Weather is refreshed only when a location is set, weather is enabled and an
                    // update is due; otherwise the task just finishes the result.
                    if (AppController.getLocation() != null && AppController.isWeatherEnabled() && appController2.isUpdateDue()) {
                        try {
                            AppController.updateWeather(context);
                            return;
                        } finally {
                            // Clearing updating and posting DelayedRunner happen even if
                            // updateWeather throws, and both run before the outer finally releases
                            // the pending result.
                            AppController.updating = false;
                            DelayedRunner.scheduleUpdate();
                        }
                    }
                    return;
                } finally {
                    pendingResult.finish();
                }
            case 1:
                int licenseResult = LicenseReceiver.RESULT_OK;
                try {
                    Context applicationContext5 = context.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext5, "getApplicationContext(...)");
                    SceneRenderer.periodicLicenseCheck(applicationContext5);
                    return;
                } finally {
                    pendingResult.finish();
                }
        }
    }
}
