/*
 * Lets the user type a day and month digit by digit and passes the matching date to a listener.
 * The four digits live in dateDigits as DDMM, and selectedIndex marks the digit being edited. draw
 * shows them as DD.MM with the selected digit inverted, plus the weekday when the digits form a
 * real date. onKey edits the digits, moves the cursor or shifts the date by a day, and onAction
 * hands the result of parseDate to listener.invoke. The year is never typed: parseDate
 * picks this year or the next.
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

import java.util.Calendar;

public final class DatePickerScreen extends BaseKeyHandler {
    /**
     * Receives the chosen Calendar from onAction, which calls it only when parseDate succeeded.
     */
    public final ContactActions listener;
    // Four digits: day followed by month
    public final StringBuilder dateDigits;
    /**
     * Always 0–3, kept in range by the modulo arithmetic in onKey and by stopping at 0 when
     * stepping back.
     */
    public int selectedIndex;

    public DatePickerScreen(MainActivity activity, Calendar initial, ContactActions listener) {
        super(activity);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "host");
        this.listener = listener;
        // Calendar field 5 is DAY_OF_MONTH and field 2 is MONTH, which counts from 0, hence the +
        // 1: 7 March gives "0703".
        this.dateDigits = new StringBuilder(String.format("%02d%02d",
                initial.get(5),
                initial.get(2) + 1));
    }

    @Override
    public final void draw(Canvas c, RectF area, TextMetrics m) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(c, "c");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(m, "m");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(area, "area");
        Paint digitPaint = ThemePalette.createTextPaintDefaults(
                m.largeTextSize, 0,
                android.graphics.Paint.Align.LEFT, 2);
        StringBuilder digits = this.dateDigits;
        CharSequence text = digits.substring(0, 2) + "." +
                digits.substring(2, 4);
        // Every character gets the width of "0", so the five characters of DD.MM span 5 widths,
        // and starting 2.5 widths left of centre centres them.
        float charWidth = digitPaint.measureText("0");
        float startX = area.centerX() - charWidth * 2.5f;
        float baseY = area.centerY() + m.largeTextSize / 2;
        int index = 0;
        int length = text.length();
        while (index < length) {
            char ch = text.charAt(index);
            float x = startX + index * charWidth;
            if (ch == '.') {
                digitPaint.setColor(ThemePalette.textColor);
            } else {
                // Maps text positions to dateDigits positions by skipping the dot at position 2,
                // so text positions 3 and 4 are digits 2 and 3.
                int digitIndex = index < 2 ? index : index - 1;
                if (digitIndex == this.selectedIndex) {
                    // The selected digit is drawn inverted: a block in the text colour with the
                    // digit on top in the background colour.
                    Paint bgPaint = ThemePalette.fillPaint;
                    bgPaint.setColor(ThemePalette.textColor);
                    c.drawRect(x, baseY - m.largeTextSize - m.spacing,
                            x + charWidth, baseY + m.spacing * 2, bgPaint);
                    digitPaint.setColor(ThemePalette.backgroundColor);
                } else {
                    digitPaint.setColor(ThemePalette.textColor);
                }
            }
            c.drawText(String.valueOf(ch), x, baseY, digitPaint);
            index = index + 1;
        }
        Paint hintPaint = m.subPaint;
        hintPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
        SceneRenderer.drawText(c, "день . месяц", area.centerX(),
                baseY + m.titleTextSize * 1.5f, hintPaint);
        Calendar picked = parseDate();
        // The weekday line is left out while the digits are not a date, e.g. 31.04.
        if (picked != null) {
            String weekday = DateUtils.formatDay(picked.getTimeInMillis());
            c.drawText(weekday, area.centerX(),
                    baseY + m.titleTextSize * 2.3f, hintPaint);
        }
        SceneRenderer.drawText(c, "↑/↓ — на день вперёд/назад", area.centerX(),
                area.bottom - m.titleTextSize, hintPaint);
        hintPaint.setTextAlign(android.graphics.Paint.Align.LEFT);
    }

    @Override
    public final String getActionLabel() {
        return "ОК";
    }

    @Override
    public final String getBackLabel() {
        String backLabel;
        // At the first digit the back key leaves the screen; anywhere else it steps the cursor
        // back, as onKey does.
        if (this.selectedIndex > 0) {
            backLabel = "Стереть";
        } else {
            backLabel = "Назад";
        }
        return backLabel;
    }

    @Override
    public final String getHeaderTitle() {
        return "Дата";
    }

    @Override
    public final boolean onKey(KeyCode key, boolean isLongPress) {
        // Long presses are consumed without any effect or redraw.
        if (isLongPress) {
            return true;
        } else if (key.isDigit()) {
            this.dateDigits.setCharAt(this.selectedIndex, (char) (key.digit() + '0'));
            // Typing a digit advances the cursor and wraps from the last digit to the first, so
            // later typing overwrites the digits in a cycle.
            this.selectedIndex = (this.selectedIndex + 1) % 4;
        } else if (key == KeyCode.LEFT) {
            // Adding 3 modulo 4 steps back one place and wraps from 0 to 3.
            this.selectedIndex = (this.selectedIndex + 3) % 4;
        } else if (key == KeyCode.RIGHT) {
            this.selectedIndex = (this.selectedIndex + 1) % 4;
        } else if (key == KeyCode.UP || key == KeyCode.DOWN) {
            Calendar picked = parseDate();
            // Nothing happens while the digits are not a valid date.
            if (picked == null) {
                return true;
            }
            int delta;
            if (key == KeyCode.UP) {
                delta = 1;
            } else {
                delta = -1;
            }
            // Calendar.add on DAY_OF_MONTH carries into month and year: 31.12 plus one day gives
            // 01.01, and the year is then dropped because only DDMM is rewritten.
            picked.add(5, delta);
            this.dateDigits.replace(0, 4, String.format("%02d%02d",
                    picked.get(5),
                    picked.get(2) + 1));
        } else if (key == KeyCode.SOFT_R || key == KeyCode.CLEAR) {
            // The back key only moves the cursor; the digits keep their values.
            if (this.selectedIndex > 0) {
                this.selectedIndex--;
            } else {
                this.host.popScreen();
            }
        } else {
            return super.onKey(key, isLongPress);
        }
        refresh();
        return true;
    }

    @Override
    public final void onAction() {
        Calendar picked = parseDate();
        if (picked == null) {
            // The screen is not popped here, so an invalid entry can still be corrected.
            MainActivity.showToast(this.host, "Нет такой даты",
                    0, 6);
        } else {
            this.listener.invoke(picked);
        }
    }

    // Returns the next occurrence of the entered day and month, or null if there is no such date
    public final Calendar parseDate() {
        String substring = this.dateDigits.substring(0, 2);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
        int dayPart = Integer.parseInt(substring);
        String substring2 = this.dateDigits.substring(2, 4);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(substring2, "substring(...)");
        int monthPart = Integer.parseInt(substring2);
        // Month must be 1–12 and day at least 1, so "00" in either place is rejected; the upper
        // limit for the day depends on the month and is checked below.
        if (monthPart < 1 || monthPart >= 13 || dayPart < 1) {
            return null;
        }
        Calendar picked = Calendar.getInstance();
        // Start from the first day so that changing the month cannot roll over into the next one
        picked.set(5, 1);
        picked.set(2, monthPart - 1);
        // getActualMaximum uses the current year, so 29.02 is accepted only in a leap year and
        // 31.04 never.
        if (dayPart > picked.getActualMaximum(5)) {
            return null;
        }
        picked.set(5, dayPart);
        Calendar today = Calendar.getInstance();
        // Fields 11 and 12 are HOUR_OF_DAY and MINUTE. today is moved to the start of the current
        // day (seconds and milliseconds keep their values), while picked keeps the current time of
        // day, so today's date is not before today and stays in this year.
        today.set(11, 0);
        today.set(12, 0);
        if (picked.before(today)) {
            // A day and month already past this year move to next year (field 1 is YEAR): entering
            // 05.03 on 10 May gives 5 March of the following year.
            picked.add(1, 1);
        }
        return picked;
    }
}
