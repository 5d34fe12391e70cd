/*
 * Broadcast receiver whose kind, fixed at construction, picks one of four handlers that act on the
 * shared MainActivity. Kind 0 handles screen-on and any other action it receives, kind 1 opens the
 * goodbye screen, kind 2 drops cached contacts and reloads launcher state, and any other kind
 * records the USB connected flag. Every handler writes activity and static fields directly.
 */
package app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import app.actions.GoodbyeScreen;
import app.actions.LockScreen;
import app.actions.StateUpdateAction;
import app.calls.ContactsProvider;
import app.launcher.AppController;
import app.launcher.UsbMode;
import app.launcher.SceneRenderer;

import com.belnovio.launcher.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SystemEventReceiver extends BroadcastReceiver {
    public final int kind;
    public final MainActivity activity;

    public SystemEventReceiver(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int kind = this.kind;
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(context, "c");
        Intrinsics.checkNotNullParameter(intent, "i");
        switch (kind) {
            case 0:
                if (Intrinsics.areEqual(intent.getAction(), "android.intent.action.SCREEN_ON")) {
                    // Screen-on counts as user activity: the last-key timestamp is reset to now on
                    // the monotonic elapsedRealtime clock.
                    activity.lastKeyMillis = SystemClock.elapsedRealtime();
                    LockScreen idleScreen = activity.getIdleScreen();
                    if (idleScreen.visible) {
                        // StateUpdateAction kind 2 runs through the shared controller on the idle
                        // screen's host, between pause and resume of that visible screen.
                        idleScreen.pause();
                        AppController controller = AppController.shared;
                        StateUpdateAction action = new StateUpdateAction(idleScreen, 2);
                        controller.execute(idleScreen.host, action);
                        idleScreen.resume();
                    }
                    if (activity.setupPending) {
                        // The flag is cleared before startActivity, so the relaunch is tried once
                        // per pending setup even if it throws.
                        activity.setupPending = false;
                        try {
                            activity.startActivity(new Intent(activity, MainActivity.class).addFlags(805437440));
                        } catch (Exception ignored) {
                        }
                    }
                    return;
                }
                // Any action other than screen-on reaching a kind 0 receiver goes to onScreenOff.
                MainActivity.onScreenOff(activity);
                return;
            case 1:
                Intrinsics.checkNotNullParameter(activity, "host");
                activity.openScreen(new GoodbyeScreen(activity));
                // Invalidation makes the content view redraw with the newly opened screen.
                activity.getView().invalidate();
                return;
            case 2:
                // Both contact caches are dropped before anything below reloads.
                ContactsProvider.nameCache.clear();
                ContactsProvider.cachedContacts = null;
                SceneRenderer.restoreVolumes(context);
                MainActivityTask task = new MainActivityTask(activity, 14);
                // MainActivityTask kind 14 runs on a new thread, so the idle screen reload and
                // view refresh below do not wait for it.
                new Thread(task).start();
                activity.getIdleScreen().reload();
                activity.getIdleScreen().refresh();
                activity.currentScreen().onResume();
                activity.refreshView();
                return;
            default:
                boolean wasConnected = UsbMode.usbConnected;
                if (!UsbMode.usbConnected && SystemClock.uptimeMillis() >= 0) {
                }
                // Only the connected extra is kept in the shared volatile flag; a missing extra
                // counts as disconnected.
                UsbMode.usbConnected = intent.getBooleanExtra("connected", false);
                if (!intent.getBooleanExtra("mtp", false) && !intent.getBooleanExtra("ptp", false)) {
                    intent.getBooleanExtra("rndis", false);
                }
                if (!UsbMode.usbConnected) {
                    SystemClock.uptimeMillis();
                }
                boolean connected = UsbMode.usbConnected;
                if (!UsbMode.usbConnected && SystemClock.uptimeMillis() >= 0) {
                    activity.currentScreen();
                }
                isInitialStickyBroadcast();
                return;
        }
    }
}
