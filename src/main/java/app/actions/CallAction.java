/*
 * Each mode is one call-screen control run as a Function0 that returns Unit: switch to the held call, hang up every
 * call, refresh after the call list changes, go back, switch the audio route, or toggle mute. Most
 * modes first close the options menu that offered them. Modes 4 and default act
 * through CallHelper.service and leave the audio untouched when it is null.
 */
package app.actions;

import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.InCallService;

import app.calls.CallHelper;
import com.belnovio.launcher.MainActivity;
import kotlin.Unit;
import java.util.Iterator;
import kotlin.jvm.functions.Function0;

// Call screen button actions, selected by mode.
public final class CallAction implements Function0 {
    public final int mode;
    public final CallScreen controller;

    public CallAction(int i, CallScreen callScreen) {
        this.mode = i;
        this.controller = callScreen;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                this.controller.host.popScreen();
                CallScreen.unholdOther();
                return Unit.INSTANCE;
            case 1: {
                this.controller.host.popScreen();
                // Iterates over a copy since hanging up changes the call list
                Iterator iterator = kotlin.collections.CollectionsKt.toList(CallHelper.ringingCalls).iterator();
                while (iterator.hasNext()) {
                    CallHelper.endCall((Call) iterator.next());
                }
                return Unit.INSTANCE;
            }
            case 2: {
                CallScreen screen = this.controller;
                // When no calls remain, the closing flag ensures the screen is woken and shown,
                // and closeTask is scheduled only once, 2 s later. If calls reappear before then,
                // the pending close is cancelled.
                boolean empty = CallHelper.ringingCalls.isEmpty();
                Runnable closeTask = screen.refreshTask;
                MainActivity host = screen.host;
                if (empty) {
                    if (!screen.ended) {
                        screen.ended = true;
                        host.setTurnScreenOn(true);
                        if (host.currentScreen() != screen) {
                            host.openScreen(screen);
                        }
                        host.handler.postDelayed(closeTask, 2000L);
                    }
                } else if (screen.ended) {
                    screen.ended = false;
                    host.handler.removeCallbacks(closeTask);
                }
                // Buttons, info and drawing are refreshed on every call-list change, whether or
                // not the screen is closing.
                screen.updateProximityLock();
                screen.pickPhoneAccount();
                screen.refresh();
                return Unit.INSTANCE;
            }
            case 3:
                this.controller.host.minimizeCall();
                return Unit.INSTANCE;
            case 4: {
                CallScreen screen = this.controller;
                screen.host.popScreen();
                InCallService service = CallHelper.service;
                if (service != null) {
                    CallAudioState audioState = CallHelper.audioState;
                    // Toggles between speaker (8) and wired headset or earpiece (5)
                    service.setAudioRoute(audioState != null && audioState.getRoute() == 8 ? 5 : 8);
                }
                // Buttons are updated even when there is no service to change the route.
                screen.updateProximityLock();
                return Unit.INSTANCE;
            }
            default: {
                this.controller.host.popScreen();
                InCallService service = CallHelper.service;
                if (service != null) {
                    // An unknown audio state counts as unmuted, so the first toggle mutes.
                    CallAudioState audioState = CallHelper.audioState;
                    service.setMuted(!(audioState != null ? audioState.isMuted() : false));
                }
                return Unit.INSTANCE;
            }
        }
    }
}
