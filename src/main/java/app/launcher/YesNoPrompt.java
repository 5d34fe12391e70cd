/*
 * Shows a question wrapped to the area width and centred on it. The "Да" subtitle and "Нет" back
 * label are the two answers, and onAction removes the prompt and then runs the callback.
 */
package app.launcher;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.belnovio.launcher.MainActivity;

import kotlin.jvm.functions.Function0;

import java.util.ArrayList;

/**
 * Запрос «да/нет»: вопрос переносится по ширине области, на «да» экран закрывается
 * и выполняется callback.
 */
public final class YesNoPrompt extends BaseKeyHandler {
    public final String question;
    public final Function0 callback;

    public YesNoPrompt(MainActivity a, String question, Function0 callback) {
        super(a);
        this.question = question;
        this.callback = callback;
    }

    @Override public String getActionLabel() { return "Да"; }
    @Override public String getBackLabel() { return "Нет"; }

    @Override public void draw(Canvas c, RectF area, TextMetrics m) {
        float usable = area.width() - m.padding * 4;
        Paint p = m.textPaint;
        ArrayList<String> lines = SceneRenderer.wrapText(TextMetrics.getCharsPerWidth(usable, p), question);
        p.setTextAlign(Paint.Align.CENTER);
        // Centres the block vertically: the first baseline moves up by half of (lines−1) line
        // heights. For 3 lines with titleTextSize 40, it starts at centerY−40+smallTextSize/2.
        float y = area.centerY() - (lines.size() - 1) * m.titleTextSize / 2f + m.smallTextSize / 2f;
        for (String l : lines) {
            c.drawText(l, area.centerX(), y, p);
            y += m.titleTextSize;
        }
        // m.textPaint is shared, so alignment is put back to LEFT for whatever is drawn with it
        // next.
        p.setTextAlign(Paint.Align.LEFT);
    }

    /** Действие: закрыть экран, затем выполнить callback. */
    @Override public void onAction() {
        // The screen is popped first, so anything the callback does happens after the prompt is
        // gone.
        host.popScreen();
        callback.invoke();
    }
}
