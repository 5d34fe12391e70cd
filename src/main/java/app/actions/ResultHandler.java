/*
 * Routes asynchronous results back to an UpdateScreen, chosen by kind. Kind 0 takes an integer and
 * posts a CallAction3 with it, and kind 1 takes a confirmation Intent and posts a ResultTask to
 * the host's handler. Other kinds take a string and post a DeferredTask2. accept always returns
 * Unit.INSTANCE, and an argument of the wrong type fails at the cast with a ClassCastException.
 */
package app.actions;

import android.content.Intent;

import app.ResultTask;
import app.launcher.BaseKeyHandler;
import app.launcher.DeferredTask2;
import kotlin.jvm.functions.Function1;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class ResultHandler implements Function1 {
    public final int kind;
    public final UpdateScreen owner;

    public /* synthetic */ ResultHandler(UpdateScreen updateScreen, int i) {
        this.kind = i;
        this.owner = updateScreen;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                int intValue = ((Number) obj).intValue();
                UpdateScreen updateScreen = this.owner;
                updateScreen.runOnUi(new CallAction3(updateScreen, intValue, 3));
                break;
            case 1:
                Intent intent = (Intent) obj;
                Intrinsics.checkNotNullParameter(intent, "confirm");
                BaseKeyHandler baseKeyHandler = this.owner;
                // This branch goes straight through the host handler rather than runOnUi, and the
                // Intent must be non-null.
                baseKeyHandler.host.handler.post(new ResultTask(baseKeyHandler, intent, 10));
                break;
            default:
                String str = (String) obj;
                UpdateScreen updateScreen2 = this.owner;
                updateScreen2.runOnUi(new DeferredTask2(str, updateScreen2, 17));
                break;
        }
        return Unit.INSTANCE;
    }
}
