/*
 * Dispatches one deferred operation chosen by the integer kind, casting target to the type that
 * kind expects. The operations are finishing a host task, requesting a licence, removing or
 * refreshing screens, showing toasts, fetching update info, pausing video, and stopping a DTMF
 * tone or ringtone. If target has the wrong type, run throws ClassCastException, except in the
 * kinds whose cast sits inside a try.
 */
package app.launcher;

import android.app.Activity;
import android.content.Context;
import android.media.Ringtone;
import android.telecom.Call;

import app.actions.AlarmScreen;
import app.actions.FailureAction;
import app.actions.LockScreen;
import app.actions.MenuScreen;
import app.actions.PhotoViewer;
import app.actions.UpdateScreen;
import app.actions.VideoPlayer;

import com.belnovio.launcher.MainActivity;
import com.belnovio.launcher.core.HostActivity;
import com.belnovio.launcher.core.StorePollReceiver;

import org.json.JSONObject;

/** Runs one of several small deferred actions, chosen by {@code kind}, on {@code target}. */
public final class ActionRunnable implements Runnable {
	/**
	 * Typed as Object; its runtime type must match the cast that run applies for kind.
	 */
	public final Object target;
	public final int kind;
	public ActionRunnable(int kind, Object target) {

		this.target = target;
		this.kind = kind;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case 1: {
				{
					try {
						// Any failure here, including a bad cast or a JSON error, is swallowed,
						// and no licence request is made.
						JSONObject resolved = new JSONObject().put("", SceneRenderer.getLicenseCid()).put("did", SceneRenderer.resolveDeviceId(((Activity) this.target)));
						kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(resolved, "put(...)");
						SceneRenderer.requestLicense("", resolved);
					} catch (Exception ignored) {
					}
				}
				return;
			}
			case 2: {
				{
					((DeferredTask2) this.target).invoke();
					return;
				}
			}
			case 3: {
				{
					int stable = StorePollReceiver.DEFAULT_FLAGS;
					try {
						{
							int flags = AppStore.INITIAL_VALUE;
							kotlin.jvm.internal.Intrinsics.checkNotNull(((Context) this.target));
						}
					} catch (Exception ignored) {
					}
				}
				return;
			}
			case 4: {
				{
					((AlarmScreen) this.target).host.removeScreen(((AlarmScreen) this.target));
				}
				return;
			}
			case 5: {
				{
					// The cast and the stop call both sit inside the try, so a target that is not
					// a Call is ignored rather than thrown.
					try {
						((Call) this.target).stopDtmfTone();
					} catch (Exception ignored) {
					}
				}
				return;
			}
			case 6: {
				{
					((PhotoViewer) this.target).refresh();
				}
				return;
			}
			case 7: {
				{
					((LockScreen) this.target).refresh();
				}
				return;
			}
			case 8: {
				{
					MainActivity.showToast(((MenuScreen) this.target).host, "Совет: смените сервисный код — он снимет PIN, если вы его забудете", 3000L, 4);
				}
				return;
			}
			case 9: {
				{
					MainActivity.showToast(((MenuScreen) this.target).host, "Отправлено, если есть связь", 2000L, 4);
				}
				return;
			}
			case 10: {
				{
					// busy is set by TtsInitListener when speech initialisation or language setup
					// fails, so this toast appears only in that case.
					if (SceneRenderer.busy) {
						MainActivity.showToast(((MenuScreen) this.target).host, "Нет синтеза речи на телефоне", 1500L, 4);
					}
				}
				return;
			}
			case 11: {
				{
					try {
						{
							// The fetch runs on whatever thread runs this runnable; the result or
							// the caught exception is handed to the screen through runOnUi.
							SourceInfo info = SceneRenderer.fetchUpdateInfo();
							((UpdateScreen) this.target).runOnUi(new DeferredTask2(((UpdateScreen) this.target), info, 18));
						}
					} catch (Exception e) {
						((UpdateScreen) this.target).runOnUi(new FailureAction(((UpdateScreen) this.target), e, 1));
					}
				}
				return;
			}
			case 12: {
				{
					// Checks playing first so a player that is already stopped is left alone.
					if (((VideoPlayer) this.target).playing) {
						((VideoPlayer) this.target).pause();
					}
					return;
				}
			}
			// Every kind without its own case, including negative values and values above 12,
			// treats target as a Ringtone; the cast is inside the try, so a mismatch is swallowed.
			default: {
				{
					try {
						((Ringtone) this.target).stop();
					} catch (Exception ignored) {
					}
				}
				return;
			}
			case 0: {
				{
					((HostActivity) this.target).finishIfLastTask();
					return;
				}
			}
		}
	}

}
