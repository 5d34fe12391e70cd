/*
 * Runs licence, reset or update work with a Context, then posts the matching follow-up
 * MainActivityTask to the UI thread. Kind 0 posts 7 (checkLicenseScreen), kind 1 posts 9
 * (showInboxIfNeeded) and kind 2 posts 10 (checkPollUpdate).
 */
package app;

import android.content.Context;

import app.launcher.AppController;
import app.launcher.Result;
import app.launcher.SceneRenderer;

import com.belnovio.launcher.MainActivity;

public final class ContextTask implements Runnable {
    public final int kind;
    public final Context context;
    public final MainActivity activity;

    public ContextTask(Context context, MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.context = context;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        Context context = this.context;
        switch (this.kind) {
            case 0:
                SceneRenderer.periodicLicenseCheck(context);
                mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 7));
                return;
            case 1:
                AppController controller = AppController.INSTANCE;
                controller.resetState(context);
                mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 9));
                return;
            case 2:
                SceneRenderer.checkForUpdate(context);
                mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 10));
                return;
            // Any other kind tries a demo licence only when licensing is enabled, no valid licence
            // is held and getLicenseReason() has length zero.
            default:
                boolean z = false;
                if (SceneRenderer.isLicenseEnabled() && !SceneRenderer.hasValidLicense() && SceneRenderer.getLicenseReason().length() == 0) {
                    z = true;
                }
                if (z) {
                    Result checkDemoLicense = SceneRenderer.checkDemoLicense(context);
                    if (checkDemoLicense.success) {
                        // A successful demo licence returns the activity to home through kind 11;
                        // a failed one leaves everything as it is.
                        mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 11));
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
