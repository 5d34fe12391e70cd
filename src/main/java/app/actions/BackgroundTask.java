/*
 * Runs one license job off the UI thread and posts its result back through the host of the
 * LicenseScreen. Id 0 checks the full or demo license and hands a Result to a DeferredAction. Any
 * other id asks the server to extend the demo and hands a success flag to a ToastRunnable. Any
 * failure is rethrown unchanged out of run().
 */
package app.actions;

import android.content.Context;

import app.launcher.BaseKeyHandler;
import app.launcher.Result;
import app.launcher.SceneRenderer;
import org.json.JSONObject;

/** Background license work; the outcome is handed back on the UI thread. */
public final class BackgroundTask implements Runnable {
    public final int taskId;
    public final Context context;
    public final LicenseScreen screen;

    public BackgroundTask(Context context, LicenseScreen licenseScreen, int i) {
        this.taskId = i;
        this.context = context;
        this.screen = licenseScreen;
    }

    @Override
    public final void run() {
        try {
            switch (this.taskId) {
                case 0: {
                    // Without a valid license the demo check runs; with one, the full check runs.
                    boolean hasLicense = SceneRenderer.hasValidLicense();
                    Context context = this.context;
                    Result result;
                    if (!hasLicense) {
                        result = SceneRenderer.checkDemoLicense(context);
                    } else {
                        result = SceneRenderer.checkLicense(context);
                    }
                    // A null result is replaced by Result("net", false), so the UI side always
                    // receives a non-null status.
                    Result status = result == null ? new Result("net", false) : result;
                    LicenseScreen licenseScreen = this.screen;
                    licenseScreen.host.runOnUiThread(new DeferredAction(licenseScreen, status, 0));
                    return;
                }
                default: {
                    Context context = this.context;
                    // The device id comes from the first source that yields one: the stored
                    // license id if it is non-empty, then deviceId(context), then a freshly
                    // generated id.
                    String deviceId = SceneRenderer.getLicenseDeviceId();
                    if (deviceId.length() == 0) {
                        deviceId = SceneRenderer.deviceId(context);
                        if (deviceId == null) {
                            deviceId = SceneRenderer.generateDeviceId(context);
                        }
                    }
                    JSONObject request = new JSONObject().put("did", deviceId);
                    JSONObject response = SceneRenderer.requestLicense("demo/extend", request);
                    // Counts as extended only when a response came back and its "ok" field is
                    // true; a null response or a missing field gives false.
                    boolean extended = response != null && response.optBoolean("ok");
                    BaseKeyHandler handler = this.screen;
                    handler.host.runOnUiThread(new ToastRunnable(handler, extended, 2));
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Any throwable, checked or not, leaves run() as it is, without wrapping; sneakyThrow
            // always throws itself, so this throw statement is never reached.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as it is, while
        // the generic signature spares callers from declaring it.
        throw (T) thrown;
    }
}
