/*
 * Collects a numeric PIN of 4 to 9 digits from keypad keys and hands it to a Function1 callback.
 * onKey edits the digits buffer, draw renders it as masked boxes, and getBackLabel and getActionLabel
 * read it to label the soft keys. errorText is set by onKey or setText, cleared by the next
 * accepted digit or erase, and replaces the default hint under the boxes. The callback receives
 * the code only on OK or the left soft key with at least four digits, and it can call
 * setText to clear the entry and show a message.
 */
package app.actions;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.launcher.AppController;
import app.launcher.BaseKeyHandler;
import app.launcher.KeyCode;
import app.launcher.SceneRenderer;
import app.launcher.TextMetrics;
import app.launcher.ThemePalette;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import com.belnovio.launcher.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public class PinInputPanel extends BaseKeyHandler {
    /**
     * Receives the entered digits as a String on confirm.
     */
    public final Function1 callback;
    public final StringBuilder digits;
    /**
     * While null, the default range hint is drawn.
     */
    public String errorText;
    public final String label;

    public PinInputPanel(final MainActivity activity, String label, Function1 action) {
        this(activity, label, "", action);
    }

    public PinInputPanel(MainActivity host, String label, String str, Function1 action) {
        super(host);
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(str, "initial");
        this.label = label;
        this.callback = action;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char charAt = str.charAt(i);
            if (Character.isDigit(charAt)) {
                sb.append(charAt);
            }
        }
        String sb2 = sb.toString();
        Intrinsics.checkNotNullExpressionValue(sb2, "toString(...)");
        // Non-digits are dropped from the initial value, so "12-34" becomes "1234", and the rest
        // goes through StringsKt.take with 9, the same cap onKey enforces.
        this.digits = new StringBuilder(StringsKt.take(sb2, 9));
    }

    @Override // app.launcher.BaseKeyHandler
    public void draw(Canvas canvas, RectF rectF, TextMetrics textMetrics) {
        Intrinsics.checkNotNullParameter(canvas, "c");
        Intrinsics.checkNotNullParameter(textMetrics, "m");
        Intrinsics.checkNotNullParameter(rectF, "area");
        float centerX = rectF.centerX();
        float textTop = textTop(canvas, rectF, textMetrics);
        AppController.draw(canvas, AppController.iconLines, centerX, textTop, textMetrics.spacing * 2.2f);
        float f = textTop + (textMetrics.titleTextSize * 1.6f);
        Paint createTextPaintDefaults$default = ThemePalette.createTextPaintDefaults(textMetrics.smallTextSize, 0, Paint.Align.CENTER, 2);
        // The label is wrapped to the number of characters that fit in the width minus padding on
        // both sides, and each line advances by titleTextSize.
        ArrayList<String> wrapText = SceneRenderer.wrapText(TextMetrics.getCharsPerWidth(rectF.width() - (textMetrics.padding * 2), textMetrics.textPaint), this.label);
        float f2 = textMetrics.titleTextSize;
        float f3 = f;
        for (String str : wrapText) {
            canvas.drawText(str, centerX, f3, createTextPaintDefaults$default);
            f3 += f2;
        }
        float f4 = f3 + (f2 * 0.4f);
        float f5 = f2 * 0.9f;
        float f6 = textMetrics.spacing * 2;
        StringBuilder sb = this.digits;
        // The box count is max(4, length), so an empty code still shows four empty boxes and a
        // sixth digit adds a sixth box.
        int max = Math.max(4, sb.length());
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(textMetrics.spacing);
        paint.setColor(ThemePalette.textColor);
        Paint createTextPaintDefaults$default2 = ThemePalette.createTextPaintDefaults(textMetrics.smallTextSize * 1.3f, 0, Paint.Align.CENTER, 2);
        float f7 = f6;
        // One box per entered digit, at least four, centred as a row.
        float f8 = centerX - ((((max - 1) * f6) + (max * f5)) / 2);
        for (int i2 = 0; i2 < max; i2++) {
            RectF rectF2 = new RectF(f8, f4, f8 + f5, f4 + f5);
            // Filled boxes use the text colour and empty ones the accent colour.
            paint.setColor(i2 < sb.length() ? ThemePalette.textColor : ThemePalette.accentColor);
            float f9 = textMetrics.spacing * 1.5f;
            canvas.drawRoundRect(rectF2, f9, f9, paint);
            if (i2 < sb.length()) {
                // The star is shifted down by 0.42 of its text size to sit near the box's vertical
                // middle; the digits themselves are never drawn.
                canvas.drawText("*", rectF2.centerX(), rectF2.centerY() + createTextPaintDefaults$default2.getTextSize() * 0.42f, createTextPaintDefaults$default2);
            }
            f8 += f7 + f5;
        }
        // The error or hint text starts one title line below the box row.
        float f10 = f4 + f5 + f2;
        Paint createTextPaintDefaults$default3 = ThemePalette.createTextPaintDefaults(textMetrics.mediumTextSize, 0, Paint.Align.CENTER, 2);
        String str2 = this.errorText;
        if (str2 == null) {
            str2 = "4–9 цифр";
        }
        Iterator<String> it = SceneRenderer.wrapText(TextMetrics.getCharsPerWidth(rectF.width() - (textMetrics.padding * 2), createTextPaintDefaults$default3), str2).iterator();
        while (it.hasNext()) {
            canvas.drawText(it.next(), centerX, f10, createTextPaintDefaults$default3);
            f10 += f2 * 0.7f;
        }
    }

    @Override // app.launcher.BaseKeyHandler
    public final String getBackLabel() {
        // Matches onKey: the right soft key leaves on an empty code and erases a digit otherwise.
        return this.digits.length() == 0 ? "Назад" : "Стереть";
    }

    @Override // app.launcher.BaseKeyHandler
    public String getHeaderTitle() {
        return "PIN-код";
    }

    @Override // app.launcher.BaseKeyHandler
    public final String getActionLabel() {
        // The confirm label appears only once the minimum of four digits is reached.
        if (this.digits.length() >= 4) {
            return "\u041e\u041a";
        }
        return null;
    }

    @Override // app.launcher.BaseKeyHandler
    public boolean isKeyConsumed(KeyCode keyCode) {
        // Clears the whole entry in one step when there is something to clear; on an empty entry
        // it returns false, so the key is not consumed here.
        if ((keyCode == KeyCode.SOFT_R || keyCode == KeyCode.CLEAR) && this.digits.length() > 0) {
            this.digits.setLength(0);
            refresh();
            return true;
        }
        return false;
    }

    @Override // app.launcher.BaseKeyHandler
    public boolean isKeyHandled(KeyCode keyCode) {
        return keyCode == KeyCode.SOFT_R || keyCode == KeyCode.CLEAR;
    }

    @Override // app.launcher.BaseKeyHandler
    public boolean onKey(KeyCode keyCode, boolean z) {
        // When z is true the key is consumed with no change.
        if (z) {
            return true;
        }
        boolean isDigit = keyCode.isDigit();
        StringBuilder sb = this.digits;
        if (isDigit) {
            // Nine digits is the hard cap; a further digit only sets an error.
            if (sb.length() < 9) {
                sb.append(keyCode.toChar());
                this.errorText = null;
            } else {
                this.errorText = "Не больше 9 цифр";
            }
        } else if (keyCode != KeyCode.OK && keyCode != KeyCode.SOFT_L) {
            if (keyCode != KeyCode.SOFT_R && keyCode != KeyCode.CLEAR) {
                // Keys other than digits, confirm and erase go to the base handler and skip the
                // refresh below.
                return super.onKey(keyCode, z);
            }
            // Back on an empty code leaves the screen, otherwise it erases one digit.
            if (sb.length() == 0) {
                this.host.popScreen();
            } else {
                sb.setLength(sb.length() - 1);
                this.errorText = null;
            }
        } else if (sb.length() < 4) {
            this.errorText = "Минимум 4 цифры";
            refresh();
        } else {
            String sb2 = sb.toString();
            Intrinsics.checkNotNullExpressionValue(sb2, "toString(...)");
            // The panel does not clear or close itself here; any follow-up is left to the
            // callback.
            this.callback.invoke(sb2);
        }
        refresh();
        return true;
    }

    public float textTop(Canvas canvas, RectF rectF, TextMetrics textMetrics) {
        Intrinsics.checkNotNullParameter(canvas, "c");
        Intrinsics.checkNotNullParameter(textMetrics, "m");
        Intrinsics.checkNotNullParameter(rectF, "area");
        // Content starts 22% of the way down the area; the method is open to overriding to move
        // it.
        return rectF.top + (rectF.height() * 0.22f);
    }

    public final void setText(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        // Meant for a rejected code: clears every digit and shows the given text in place of the
        // hint.
        this.digits.setLength(0);
        this.errorText = text;
        refresh();
    }
}
