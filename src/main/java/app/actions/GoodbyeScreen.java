/*
 * Shows a modal farewell screen that draws one centered line and swallows every key.
 */
package app.actions;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.belnovio.launcher.MainActivity;

import app.launcher.BaseKeyHandler;
import app.launcher.KeyCode;
import app.launcher.SceneRenderer;
import app.launcher.TextMetrics;
import app.launcher.ThemePalette;

public final class GoodbyeScreen extends BaseKeyHandler {
    public GoodbyeScreen(MainActivity activity) {
        super(activity);
    }

    @Override
    public void draw(Canvas c, RectF r, TextMetrics m) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(c, "c");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(m, "m");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(r, "area");
        // Placed with the full screen size from m rather than the area r: centered across m.width,
        // 48% down m.height, at 1.5 times the small text size.
        SceneRenderer.drawText(c, "До свидания!", m.width / 2.0f, m.height * 0.48f, ThemePalette.createTextPaintDefaults(m.smallTextSize * 1.5f, 0, Paint.Align.CENTER, 2));
    }

    @Override
    public boolean isModal() {
        return true;
    }

    @Override
    public boolean onKey(KeyCode code, boolean isDown) {
        // Every key is consumed, so no key press leaves this screen from here.
        return true;
    }
}
