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
import app.tasks.Action;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class ResultHandler implements Action {
    public final int kind;
    public final UpdateScreen owner;

    public /* synthetic */ ResultHandler(UpdateScreen updateScreen, int i) {
        this.kind = i;
        this.owner = updateScreen;
    }

    @Override // app.tasks.Action
    public final Object accept(Object obj) {
        switch (this.kind) {
            case 0:
                int intValue = ((Number) obj).intValue();
                UpdateScreen updateScreen = this.owner;
                updateScreen.postTask(new CallAction3(updateScreen, intValue, 3));
                break;
            case 1:
                Intent intent = (Intent) obj;
                Intrinsics.checkNotNullParameter(intent, "confirm");
                BaseKeyHandler baseKeyHandler = this.owner;
                // This branch goes straight through the host handler rather than postTask, and the
                // Intent must be non-null.
                baseKeyHandler.host.handler.post(new ResultTask(baseKeyHandler, intent, 10));
                break;
            default:
                String str = (String) obj;
                UpdateScreen updateScreen2 = this.owner;
                updateScreen2.postTask(new DeferredTask2(str, updateScreen2, 17));
                break;
        }
        return Unit.INSTANCE;
    }
}
