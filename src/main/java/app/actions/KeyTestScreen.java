/*
 * Diagnostic screen listing the last five key events. Each shows its Android key code, constant
 * name, scan code and the KeyCode the app maps it to. Each event goes through onKey, which
 * updates the repeat counter, prepends a log entry and redraws. draw prints the instructions and
 * then the log, newest first. Pressing one key three times in a row leaves the screen.
 */
package app.actions;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.KeyEvent;

import app.KeyEventListener;
import app.Strings;
import app.launcher.BaseKeyHandler;
import app.launcher.KeyCode;
import app.launcher.KeyMap;
import app.launcher.SceneRenderer;
import app.launcher.TextMetrics;
import app.launcher.Translator;
import com.belnovio.launcher.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

public final class KeyTestScreen extends BaseKeyHandler implements KeyEventListener {
    /**
     * Newest first and trimmed to five entries; each entry holds two lines that draw splits at
     * '\n'.
     */
    public final ArrayList eventLog = new ArrayList<>();
    public long lastPressTime;
    /**
     * Starts at -1 so the first press never counts as a repeat, since Android key codes are not
     * negative.
     */
    public int lastKeyCode = -1;
    public int repeatCount;

    public KeyTestScreen(MainActivity host) {
        super(host);
        Intrinsics.checkNotNullParameter(host, "host");
    }

    @Override
    public String getBackLabel() {
        return null;
    }

    @Override
    public String getHeaderTitle() {
        return "Тест клавиш";
    }

    @Override
    public void onKey(int keyCode, KeyEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        long currentTimeMillis = System.currentTimeMillis();
        // A press counts as a repeat when it has the same code within 1200 ms of the previous
        // press. Presses at 0, 1000 and 2100 ms reach 3, while a gap of 1200 ms or a different key
        // resets the count to 1.
        if (keyCode == this.lastKeyCode && currentTimeMillis - this.lastPressTime < 1200L) {
            ++this.repeatCount;
        } else {
            this.repeatCount = 1;
        }
        this.lastKeyCode = keyCode;
        this.lastPressTime = currentTimeMillis;
        // the same key pressed three times in a row leaves the screen
        if (this.repeatCount >= 3) {
            // The exit press itself is not logged.
            super.host.popScreen();
            return;
        }
        String codeName = KeyEvent.keyCodeToString(keyCode);
        Intrinsics.checkNotNullExpressionValue(codeName, "keyCodeToString(...)");
        // Code 7 gives "KEYCODE_0", which is shown as "0".
        String shortName = StringsKt.removePrefix(codeName, "KEYCODE_");
        KeyCode mapped = KeyMap.keyFor(keyCode);
        String label;
        // Codes that KeyMap does not map show a dash.
        if (mapped == null || (label = mapped.name()) == null) {
            label = "—";
        }
        this.eventLog.add(0, keyCode + " " + shortName + "\nскан " + e.getScanCode() + " → " + label);
        while (this.eventLog.size() > 5) {
            this.eventLog.remove(this.eventLog.size() - 1);
        }
        this.refresh();
    }

    @Override
    public void draw(Canvas canvas, RectF rectF, TextMetrics textMetrics) {
        Intrinsics.checkNotNullParameter(canvas, "c");
        Intrinsics.checkNotNullParameter(textMetrics, "m");
        Intrinsics.checkNotNullParameter(rectF, "area");
        final Paint subPaint = textMetrics.subPaint;
        final float titleTextAbsSize = textMetrics.titleTextSize;
        // Instructions start just below the area top and use the smaller paint, stepping 1.6 times
        // the medium size per line.
        float n = 0.8f * titleTextAbsSize + rectF.top;
        final float padding = textMetrics.padding;
        final float doublePadding = 2 * padding;
        for (String s : (List<String>) SceneRenderer.wrapText(TextMetrics.getCharsPerWidth(rectF.width() - doublePadding, subPaint), "Нажимайте кнопки. Выход: одна кнопка 3 раза подряд.")) {
            canvas.drawText(s, rectF.left + padding, n, subPaint);
            n += textMetrics.mediumTextSize * 1.6f;
        }
        float lineY = 0.5f * titleTextAbsSize + n;
        int index = 0;
        for (Object next : this.eventLog) {
            final int nextIndex = index + 1;
            // the newest entry is drawn with the larger paint
            Paint paint;
            if (index == 0) {
                paint = textMetrics.textPaint;
            }
            else {
                paint = subPaint;
            }
            // Each half of an entry is translated and, if too wide, cut at the breakText count
            // with an ellipsis. The line step follows the paint: title size for the newest entry,
            // 1.6 times medium size for older ones.
            for (String line : (List<String>) StringsKt.split((String) next, new char[] { '\n' }, false, 0)) {
                final float maxWidth = rectF.width() - doublePadding;
                Intrinsics.checkNotNullParameter(line, "text");
                Intrinsics.checkNotNullParameter(paint, "p");
                String fitted = Translator.translate(line);
                Intrinsics.checkNotNullParameter(fitted, "t");
                if (!(paint.measureText(fitted) <= maxWidth)) {
                    int breakText = paint.breakText(fitted, true, maxWidth - paint.measureText("…"), null);
                    if (breakText < 0) {
                        breakText = 0;
                    }
                    fitted = Strings.substringConcat(fitted, 0, breakText, "substring(...)", "…");
                }
                canvas.drawText(fitted, rectF.left + padding, lineY, paint);
                lineY += index == 0 ? titleTextAbsSize : textMetrics.mediumTextSize * 1.6f;
            }
            // Adds a gap of three spacing units between entries.
            lineY += textMetrics.spacing * 3;
            index = nextIndex;
        }
    }
}
