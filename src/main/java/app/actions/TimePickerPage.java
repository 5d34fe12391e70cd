/*
 * Edits a four-digit time value as two two-digit fields, starting from a minute count split into
 * hours and minutes, and hands the result to `callback` when `onAction` runs. `onKey` validates
 * each digit against the cursor position and advances a wrapping cursor over the `digits` buffer.
 * `draw` renders that buffer as "HH:MM" with the digit under `cursorIndex` highlighted. In
 * `secondsMode` the two fields are combined as first×60+second without clamping. Otherwise they
 * are clamped to a 23:59 clock time.
 */
package app.actions;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.launcher.BaseKeyHandler;
import app.launcher.KeyCode;
import app.launcher.SceneRenderer;
import app.launcher.TextMetrics;
import app.launcher.ThemePalette;

import com.belnovio.launcher.MainActivity;

import java.util.Arrays;

public final class TimePickerPage extends BaseKeyHandler {
    /**
     * Position 0–3 in `digits`; every move is taken modulo 4, so it never leaves that range.
     */
    public int cursorIndex;
    public final StringBuilder digits;
    public final boolean secondsMode;
    /**
     * Receives the combined value through `b` when `onAction` runs.
     */
    public final kotlin.jvm.functions.Function1 callback;
    public final String title;

    public TimePickerPage(MainActivity host, String title, int totalMinutes, boolean secondsMode, kotlin.jvm.functions.Function1 callback) {
        super(host);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(host, "host");
        this.title = title;
        this.secondsMode = secondsMode;
        this.callback = callback;
        // Hours are capped at 99 so the formatted buffer stays exactly four characters, which the
        // fixed `substring(0,2)`/`substring(2,4)` reads rely on. For example, 135 gives "0215",
        // and 6000 gives hours 100 → 99 and "9900".
        int hours = totalMinutes / 60;
        if (hours > 99) {
            hours = 99;
        }
        Object[] objArr = {Integer.valueOf(hours), Integer.valueOf(totalMinutes % 60)};
        String format = String.format("%02d%02d", Arrays.copyOf(objArr, objArr.length));
        this.digits = new StringBuilder(format);
    }

    @Override
    public void draw(Canvas canvas, RectF listArea, TextMetrics metrics) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(canvas, "c");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(metrics, "m");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(listArea, "area");
        Paint text = ThemePalette.createTextPaintDefaults(metrics.largeTextSize, 0, Paint.Align.LEFT, 2);
        String showStr = this.digits.substring(0, 2) + ":" + this.digits.substring(2, 4);
        float charWidth = text.measureText("0");
        // Shifts left by 2.5 widths of "0" so the five-character "HH:MM" string is centred,
        // assuming each glyph is about as wide as "0".
        float startX = listArea.centerX() - (charWidth * 2.5f);
        float baseY = listArea.centerY() + (metrics.largeTextSize / 2.0f);
        int length = showStr.length();
        for (int index = 0; index < length; index++) {
            char ch = showStr.charAt(index);
            float x = startX + (index * charWidth);
            if (ch != ':') {
                // the colon takes a position on screen but not in the digit buffer
                int digitIdx = index < 2 ? index : index - 1;
                // The cursor digit gets a filled rectangle in the text colour, and the digit is
                // drawn in the background colour on top of it, inverting it.
                if (digitIdx == this.cursorIndex) {
                    Paint bg = ThemePalette.fillPaint;
                    bg.setColor(ThemePalette.textColor);
                    canvas.drawRect(x, (baseY - metrics.largeTextSize) - metrics.spacing, x + charWidth, metrics.spacing * 2 + baseY, bg);
                    text.setColor(ThemePalette.backgroundColor);
                } else {
                    text.setColor(ThemePalette.textColor);
                }
            } else {
                text.setColor(ThemePalette.textColor);
            }
            canvas.drawText(String.valueOf(ch), x, baseY, text);
        }
        // `subPaint` is shared through `metrics`, so its alignment is set back to LEFT afterwards
        // for other screens.
        metrics.subPaint.setTextAlign(Paint.Align.CENTER);
        String string = this.secondsMode ? "минуты : секунды" : "часы : минуты";
        SceneRenderer.drawText(canvas, string, listArea.centerX(), metrics.titleTextSize * 1.5f + baseY, metrics.subPaint);
        metrics.subPaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    public String getActionLabel() {
        return "ОК";
    }

    @Override
    public String getBackLabel() {
        return this.cursorIndex > 0 ? "Стереть" : "Назад";
    }

    @Override
    public String getHeaderTitle() {
        return this.title;
    }

    @Override
    public boolean onKey(KeyCode key, boolean longPress) {
        // Long presses are swallowed, so they neither edit digits nor reach the base handler.
        if (longPress) {
            return true;
        }
        if (key.isDigit()) {
            int digit = key.digit();
            int cursor = this.cursorIndex;
            // Per-position limits: the first digit may be at most 2 in clock mode, and the second
            // at most 3 when the first is '2'. The third digit (tens of the second field) may be
            // at most 5 in both modes. Rejected digits leave buffer and cursor untouched.
            if (cursor != 0) {
                if (cursor != 1) {
                    if (cursor == 2 && digit > 5) {
                        return true;
                    }
                } else if ((!this.secondsMode && this.digits.charAt(0) == '2') && digit > 3) {
                    return true;
                }
            } else if (!this.secondsMode && digit > 2) {
                return true;
            }
            // Adding 48 turns 0–9 into the characters '0'–'9'. After the fourth digit the cursor
            // wraps back to position 0.
            this.digits.setCharAt(this.cursorIndex, (char) (digit + 48));
            this.cursorIndex = (this.cursorIndex + 1) % 4;
        } else if (key == KeyCode.LEFT) {
            // Adding 3 modulo 4 is a step left with wraparound, e.g. 0 → 3.
            this.cursorIndex = (this.cursorIndex + 3) % 4;
        } else if (key == KeyCode.RIGHT) {
            this.cursorIndex = (this.cursorIndex + 1) % 4;
        } else if (key == KeyCode.SOFT_R || key == KeyCode.CLEAR) {
            // Back moves the cursor left without clearing the digit. Only at position 0 does it
            // close the screen.
            if (this.cursorIndex > 0) {
                this.cursorIndex--;
            } else {
                this.host.popScreen();
            }
        } else {
            return super.onKey(key, longPress);
        }
        refresh();
        return true;
    }

    @Override
    public void onAction() {
        StringBuilder stringBuilder = this.digits;
        String substring = stringBuilder.substring(0, 2);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
        int hh = Integer.parseInt(substring);
        String substring2 = stringBuilder.substring(2, 4);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(substring2, "substring(...)");
        int mm = Integer.parseInt(substring2);
        // Clamping matters because the first digit can be changed to '2' after the second was
        // typed. For example, "2945" gives min(29,23)×60+45 = 1425. In seconds mode "0130" gives
        // 1×60+30 = 90.
        int totalMinutes = this.secondsMode ? (hh * 60) + mm : (Math.min(hh, 23) * 60) + Math.min(mm, 59);
        this.callback.invoke(totalMinutes);
    }
}
