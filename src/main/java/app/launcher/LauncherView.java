/*
 * A view that mirrors the activity's view by drawing it into its own canvas, then redrawing
 * roughly every 80 milliseconds.
 */
package app.launcher;

import android.graphics.Canvas;
import android.view.View;

import com.belnovio.launcher.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class LauncherView extends View {
    public final MainActivity activity;

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "c");
        try {
            // Drawing failures are swallowed so that the redraw below is still scheduled.
            this.activity.getView().draw(canvas);
        } catch (Exception unused) {
        }
        // This is rescheduled on every draw, so the mirror keeps refreshing without any outside
        // invalidate.
        postInvalidateDelayed(80L);
    }

    public LauncherView(MainActivity activity) {
        super(activity);
        this.activity = activity;
    }
}
