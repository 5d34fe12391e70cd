/*
 * Receives the outcome of a keyguard-dismiss request made before a network switch. Success and
 * error both continue to SceneRenderer.showSwitchOverlay with the same service and handler, while
 * cancelling stops the switch and reports it.
 */
package app.launcher;

import android.app.KeyguardManager;

import app.actions.SimSwitchHandler;

import com.belnovio.launcher.MainActivity;
import com.belnovio.launcher.core.NetSwitchService;

/** Колбек {@link android.app.KeyguardManager#requestDismissKeyguard}. Успех и ошибка
 * ведут в одно место. */
public final class KeyguardCallback extends KeyguardManager.KeyguardDismissCallback {
    public final MainActivity activity; public final NetSwitchService service;
	public final SimSwitchHandler callback;
    public KeyguardCallback(MainActivity a, NetSwitchService s, SimSwitchHandler c) {
        activity = a; service = s; callback = c;
    }

	/** Пользователь отменил снятие блокировки — цель переключения сбрасываем. */
    @Override public void onDismissCancelled() {
        NetSwitchService.targetName = null; NetSwitchService.targetText = null;
		// Passing null removes every pending callback and message on the service handler before
		// the overlay is removed and "Отменено" is reported.
		service.handler.removeCallbacksAndMessages(null); service.removeOverlay(); callback.invoke("Отменено");
	}

	@Override public void onDismissError() { SceneRenderer.showSwitchOverlay(activity, service, callback); }
    @Override public void onDismissSucceeded() { SceneRenderer.showSwitchOverlay(activity, service, callback); }
}
