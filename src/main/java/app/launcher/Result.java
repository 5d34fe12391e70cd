/*
 * Carries an outcome as a success flag and a reason text; the no-argument form means success with
 * an empty reason.
 */
package app.launcher;

import kotlin.jvm.internal.Intrinsics;

public final class Result {
    public final String reason;
    public final boolean success;

    public Result() {
        this("", true);
    }

    public Result(String reason, boolean success) {
        // reason must not be null.
        Intrinsics.checkNotNullParameter(reason, "reason");
        this.success = success;
        this.reason = reason;
    }
}
