/*
 * Handles the status broadcast for one package uninstall started by AppStore.uninstallApp. A
 * pending-confirmation status passes the installer's intent to intentCallback and keeps listening.
 * Success removes the package from the store set. Failure restores the allowed and background
 * permissions and the hidden state that were removed before the uninstall and reports a message.
 * After a final status the receiver unregisters itself.
 */
package app.launcher;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import app.Strings;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;

public final class PackageDeleteReceiver extends BroadcastReceiver {
    public final Function1 intentCallback;
    public final String packageName;
    public final Function1 resultCallback;
    public final boolean wasAllowed;
    public final Context context;
    public final boolean wasBackground;
    public final boolean wasHidden;

    public PackageDeleteReceiver(Function1 onIntent, String pkg, Function1 onResult, boolean wasAllowed, Context context, boolean wasBackground, boolean wasHidden) {
        this.intentCallback = onIntent;
        this.packageName = pkg;
        this.resultCallback = onResult;
        this.wasAllowed = wasAllowed;
        this.context = context;
        this.wasBackground = wasBackground;
        this.wasHidden = wasHidden;
    }

    @Override
    public final void onReceive(Context c, Intent i) {
        // A missing status defaults to 1 and is therefore handled as a failure.
        int status = i.getIntExtra("android.content.pm.extra.STATUS", 1);
        Intent intent = null;
        // The installer needs user confirmation: hand its intent to the caller.
        if (status == -1) {
            Parcelable tmpParcelable = i.getParcelableExtra("android.intent.extra.INTENT");
            if (tmpParcelable instanceof Intent) {
                intent = (Intent) tmpParcelable;
            }
            if (intent != null) {
                final Function1 callback = this.intentCallback;
                callback.invoke(intent);
            }
            // The receiver stays registered here, because the final status arrives in a later
            // broadcast.
            return;
        }

        Function1 action = this.resultCallback;
        Context context = this.context;
        String packageName = this.packageName;
        if (status == 0) {
            // On success, resultCallback receives null.
            AppStore.updateStoreSet(packageName, false);
            action.invoke(null);
        } else {
            // Uninstall failed: restore the permissions and the hidden state that were removed
            // beforehand.
            try {
                if (wasHidden) {
                    AppPrefs.setHiddenPkgs(SetsKt.plus(AppPrefs.getHiddenPkgs(), packageName));
                    if (KioskManager.isDeviceOwner(context)) {
                        context.getSystemService(DevicePolicyManager.class).setApplicationHidden(KioskManager.getAdminComponent(context), packageName, true);
                        KioskManager.updateLockTaskPackages(context);
                    }
                }
                if (wasAllowed) {
                    KioskManager.setAppAllowed(context, packageName, true);
                }
                if (wasBackground) {
                    KioskManager.setBackgroundAppAllowed(context, packageName, true);
                }
            } catch (Exception unused) {
            }
            String stringExtra = i.getStringExtra("android.content.pm.extra.STATUS_MESSAGE");
            String it = stringExtra;
            // When there is no status message, the text is built from the status code.
            if (it == null) it = Strings.wrapInt(status, "Ошибка удаления (", ")");
            action.invoke(it);
        }
        // Unregisters after the final result, so each receiver handles exactly one uninstall.
        try {
            context.unregisterReceiver(this);
        } catch (Exception unused2) {
        }
    }
}
