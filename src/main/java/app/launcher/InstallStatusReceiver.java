/*
 * Receives package-install status broadcasts in one of two modes chosen by the constructor. Kind 0
 * serves an InstallActivity that installs a file: it starts the confirmation screen when asked;
 * otherwise it turns unknown sources off, unregisters itself, deletes the file and finishes the
 * activity with an error text or null. Kind 1 forwards the confirmation Intent and the final
 * result to two ResultHandler callbacks, then does the same unknown-sources and unregister
 * cleanup. The receiver must be registered on appContext for the unregister to succeed.
 */
package app.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import app.Strings;
import app.actions.ResultHandler;

import com.belnovio.launcher.core.InstallActivity;

import java.io.File;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class InstallStatusReceiver extends BroadcastReceiver {
    public final int kind;
    public final Context appContext;
    /**
     * payload and target change meaning with kind: they hold the file and the InstallActivity for
     * kind 0, and the confirm handler and result handler for kind 1.
     */
    public final Object payload;
    public final Object target;

    public InstallStatusReceiver(Context context, File file, InstallActivity activity) {
        this.kind = 0;
        this.appContext = context;
        this.payload = file;
        this.target = activity;
    }

    public InstallStatusReceiver(ResultHandler confirmHandler, ResultHandler resultHandler, Context context) {
        this.kind = 1;
        this.payload = confirmHandler;
        this.target = resultHandler;
        this.appContext = context;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Object payload = this.payload;
        Context appContext = this.appContext;
        Object target = this.target;
        String message = null;
        Object confirmIntent = null;
        int kind = this.kind;
        Intrinsics.checkNotNullParameter(context, "c");
        Intrinsics.checkNotNullParameter(intent, "i");
        switch (kind) {
            case 0:
                // A missing status extra reads as 1, so it takes the non-zero error path and is
                // never taken as success.
                int status = intent.getIntExtra("android.content.pm.extra.STATUS", 1);
                InstallActivity installActivity = (InstallActivity) target;
                // Status -1 asks for user confirmation: the attached Intent is started, and the
                // receiver stays registered and the file is kept, so the final status arrives in a
                // later broadcast. Without an Intent extra nothing happens.
                if (status == -1) {
                    Parcelable extraIntent = intent.getParcelableExtra("android.intent.extra.INTENT");
                    if (extraIntent instanceof Intent) {
                        confirmIntent = extraIntent;
                    }
                    Intent pendingIntent = (Intent) confirmIntent;
                    if (pendingIntent != null) {
                        try {
                            installActivity.startActivity(pendingIntent.addFlags(268435456));
                            return;
                        } catch (Exception ignored) {
                            return;
                        }
                    }
                    return;
                }
                Set allowed = KioskManager.systemPackages;
                KioskManager.setUnknownSourcesAllowed(appContext, false);
                try {
                    // Unregistering can throw if the receiver is already gone; the error is
                    // ignored so the file is still deleted and the activity still finishes.
                    appContext.unregisterReceiver(this);
                } catch (Exception ignored) {
                }
                ((File) payload).delete();
                // Status 0 leaves message null, so finishWithError gets null on success. Status 3
                // with no status message gives the fixed prefix, then 3, then a closing
                // parenthesis.
                if (status != 0) {
                    message = intent.getStringExtra("android.content.pm.extra.STATUS_MESSAGE");
                    if (message == null) {
                        message = Strings.wrapInt(status, "\u043e\u0448\u0438\u0431\u043a\u0430 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0438 (", ")");
                    }
                }
                installActivity.finishWithError(message);
                return;
            default:
                int resultStatus = intent.getIntExtra("android.content.pm.extra.STATUS", 1);
                // Same confirmation step as kind 0, except the Intent is handed to the confirm
                // handler instead of being started here.
                if (resultStatus == -1) {
                    Parcelable userActionIntent = intent.getParcelableExtra("android.intent.extra.INTENT");
                    if (userActionIntent instanceof Intent) {
                        confirmIntent = userActionIntent;
                    }
                    Intent pendingIntent = (Intent) confirmIntent;
                    if (pendingIntent != null) {
                        ((ResultHandler) payload).invoke(pendingIntent);
                    }
                    return;
                }
                ResultHandler resultHandler = (ResultHandler) target;
                // Unlike kind 0, the result handler is told before cleanup, so it runs while
                // unknown sources are still allowed and the receiver is still registered.
                if (resultStatus == 0) {
                    resultHandler.invoke(null);
                } else {
                    String statusMessage = intent.getStringExtra("android.content.pm.extra.STATUS_MESSAGE");
                    resultHandler.invoke(statusMessage != null ? statusMessage : Strings.wrapInt(resultStatus, "\u041e\u0448\u0438\u0431\u043a\u0430 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0438 (", ")"));
                }
                Set allowedPackages = KioskManager.systemPackages;
                KioskManager.setUnknownSourcesAllowed(appContext, false);
                try {
                    appContext.unregisterReceiver(this);
                    return;
                } catch (Exception ignored) {
                    return;
                }
        }
    }
}
