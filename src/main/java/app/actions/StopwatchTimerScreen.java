/*
 * Drives one screen that works either as a stopwatch (mode 0) or as a countdown timer (any other
 * mode), and every callback branches on mode. The stopwatch keeps its state in the static fields
 * of StopWatch (startTime, accumulated, records). The timer keeps only its end time "timer_at" and
 * its length "timer_len" in AppPrefs, so both outlive this screen object. A ticker Runnable is
 * posted on host.handler in onResume and removed in onClose and onHide, and every change of state
 * ends with refresh(). OK-type keys are handled in onKey and start/stop in onAction, and getOkLabel
 * and getActionLabel return labels that match those two actions.
 */
package app.actions;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.launcher.AppPrefs;
import app.launcher.BaseKeyHandler;
import app.launcher.KeyCode;
import app.launcher.SceneRenderer;
import app.launcher.SettingsAction;
import app.launcher.TextMetrics;
import app.launcher.ThemePalette;

import com.belnovio.launcher.MainActivity;

public final class StopwatchTimerScreen extends BaseKeyHandler {
    /**
     * Posted on host.handler by onResume and removed by onClose and onHide; it is final, so the
     * instance that is removed is the same one that was posted.
     */
    public final Runnable ticker;
    /**
     * 0 selects the stopwatch branch of each method and every other value the timer branch, while
     * the constructor picks its ticker by testing for 1.
     */
    public final int mode;

    public StopwatchTimerScreen(MainActivity host, int mode) {
        super(host);
        this.mode = mode;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(host, "host");
        Runnable ticker;
        switch (mode) {
            case 1: {
                ticker = new TickRunnable(10, this, host);
                break;
            }
            default: {
                ticker = new TickRunnable(9, this, host);
                break;
            }
        }
        this.ticker = ticker;
    }

    // Formats milliseconds as minutes:seconds,tenths
    public static String formatTime(long millis) {
        // Minutes are not wrapped at 60, and each field is truncated, not rounded: 65,432 ms gives
        // 65432/60000 = 1, 65432/1000 % 60 = 5 and 65432/100 % 10 = 4, so "01:05,4"; 3,725,000 ms
        // gives "62:05,0".
        return String.format("%02d:%02d,%d",
                millis / 60000, millis / 1000 % 60, millis / 100 % 10);
    }

    public static boolean isTimerRunning() {
        // The timer counts as running only while its stored end time lies in the future. The 0
        // written on stop, a missing key (default 0) and any end time already passed all read as
        // not running, so an expired timer needs no explicit reset.
        return AppPrefs.getPrefs().getLong("timer_at", 0) > System.currentTimeMillis();
    }

    @Override
    public final void draw(Canvas c, RectF area, TextMetrics m) {
        switch (mode) {
            case 0: {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(c, "c");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(m, "m");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(area, "area");
                Paint paint = ThemePalette.createTextPaintDefaults(
                        m.smallTextSize * 2, 0,
                        android.graphics.Paint.Align.CENTER, 2);
                // The elapsed time is drawn 2.5 title lines below the top, and the lap list starts
                // at 4 title lines, one line per lap.
                c.drawText(formatTime(StopWatch.elapsed()),
                        area.centerX(), area.top + m.titleTextSize * 2.5f, paint);
                float y = area.top + m.titleTextSize * 4;
                int n = 0;
                // records holds the newest lap first because onKey inserts at index 0, so the
                // numbering counts down from size: with three laps the rows read 3., 2., 1.
                // Drawing stops once y would pass one title line above the bottom, which hides the
                // oldest laps.
                for (Object record : StopWatch.records) {
                    long t = ((Number) record).longValue();
                    if (y > area.bottom - m.titleTextSize) {
                        break;
                    }
                    m.textPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
                    c.drawText((StopWatch.records.size() - n) + ". " + formatTime(t),
                            area.centerX(), y, m.textPaint);
                    y += m.titleTextSize;
                    n++;
                }
                // m.textPaint belongs to the passed-in metrics rather than being a new paint, so
                // its alignment is put back to LEFT after the rows were drawn centred.
                m.textPaint.setTextAlign(android.graphics.Paint.Align.LEFT);
                break;
            }
            default: {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(c, "c");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(m, "m");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(area, "area");
                long total;
                if (isTimerRunning()) {
                    // Remaining seconds, rounded up
                    total = (AppPrefs.getPrefs().getLong("timer_at", 0) - System.currentTimeMillis()
                            + 999) / 1000;
                } else {
                    // When idle, the display shows the configured length in seconds (onAction
                    // multiplies it by 1000) instead of a countdown.
                    total = AppPrefs.getInt2(300, "timer_len");
                }
                Paint paint = ThemePalette.createTextPaintDefaults(
                        m.largeTextSize, 0,
                        android.graphics.Paint.Align.CENTER, 2);
                String text;
                // Hours appear only from 3600 s upward: 3725 gives "1:02:05", 3599 gives "59:59"
                // and 300 gives "05:00".
                if (total >= 3600) {
                    text = String.format("%d:%02d:%02d",
                            total / 3600, (total / 60) % 60, total % 60);
                } else {
                    text = String.format("%02d:%02d",
                            total / 60, total % 60);
                }
                c.drawText(text, area.centerX(), area.centerY(), paint);
                Paint p = m.subPaint;
                p.setTextAlign(android.graphics.Paint.Align.CENTER);
                // The idle hint asks for OK to set the time, which matches onKey opening the
                // picker only while the timer is idle.
                String hint = isTimerRunning() ? "идёт отсчёт" : "ОК — задать время";
                SceneRenderer.drawText(c, hint, area.centerX(),
                        area.centerY() + m.titleTextSize * 1.5f, p);
                p.setTextAlign(android.graphics.Paint.Align.LEFT);
                break;
            }
        }
    }

    @Override
    public final String getOkLabel() {
        switch (mode) {
            case 0: {
                String title;
                // The title offers a lap while running and a reset once stopped with time on the
                // clock, mirroring the two outcomes of OK in onKey. It is null when the stopwatch
                // was never started.
                if (StopWatch.isRunning()) {
                    title = "Круг";
                } else if (StopWatch.elapsed() > 0) {
                    title = "Сброс";
                } else {
                    title = null;
                }
                return title;
            }
            default: {
                String title;
                // No title while counting down, because onKey then passes OK to the base class.
                if (isTimerRunning()) {
                    title = null;
                } else {
                    title = "Время";
                }
                return title;
            }
        }
    }

    @Override
    public final String getActionLabel() {
        // Each Start/Stop label follows the same running test that onAction uses to decide which
        // way to toggle.
        switch (mode) {
            case 0: {
                String subtitle;
                if (StopWatch.isRunning()) {
                    subtitle = "Стоп";
                } else {
                    subtitle = "Старт";
                }
                return subtitle;
            }
            default: {
                String subtitle;
                if (isTimerRunning()) {
                    subtitle = "Стоп";
                } else {
                    subtitle = "Старт";
                }
                return subtitle;
            }
        }
    }

    @Override
    public final String getHeaderTitle() {
        switch (mode) {
            case 0: {
                return "Секундомер";
            }
            default: {
                return "Таймер";
            }
        }
    }

    @Override
    public final void onClose() {
        switch (mode) {
            case 0: {
                // Both branches only drop a pending tick; posting is left to onResume.
                host.handler.removeCallbacks((TickRunnable) ticker);
                break;
            }
            default: {
                host.handler.removeCallbacks((TickRunnable) ticker);
                break;
            }
        }
    }

    @Override
    public final void onHide() {
        switch (mode) {
            case 0: {
                // Drops any tick still queued for this screen once it is hidden.
                host.handler.removeCallbacks((TickRunnable) ticker);
                break;
            }
            default: {
                host.handler.removeCallbacks((TickRunnable) ticker);
                break;
            }
        }
    }

    @Override
    public final boolean onKey(KeyCode key, boolean isLongPress) {
        switch (mode) {
            case 0: {
                boolean handled;
                // Long presses of these keys are swallowed: handled becomes true but nothing
                // changes.
                if (key == KeyCode.OK || key == KeyCode.CALL || key == KeyCode.D5) {
                    if (!isLongPress) {
                        if (StopWatch.isRunning()) {
                            // A lap stores the total elapsed time at this moment, not the time
                            // since the previous lap.
                            StopWatch.records.add(0, StopWatch.elapsed());
                        } else {
                            // While stopped, OK resets: accumulated goes to 0 and the lap list is
                            // emptied, and startTime keeps the value onAction left.
                            StopWatch.accumulated = 0;
                            StopWatch.records.clear();
                        }
                        refresh();
                    }
                    handled = true;
                } else {
                    handled = super.onKey(key, isLongPress);
                }
                return handled;
            }
            default: {
                boolean handled;
                // While the timer runs, OK and D5 fall through to the base class, so the length
                // cannot be changed in the middle of a countdown.
                if ((key != KeyCode.OK && key != KeyCode.D5) || isTimerRunning()) {
                    handled = super.onKey(key, isLongPress);
                } else {
                    if (!isLongPress) {
                        int current = AppPrefs.getInt2(300, "timer_len");
                        // The picker opens preset to the current length, and timerListener, built
                        // around this screen, is handed to it.
                        SettingsAction timerListener = new SettingsAction(17, this);
                        MainActivity a = host;
                        a.openScreen(new TimePickerPage(a, "Таймер", current, true, timerListener));
                    }
                    handled = true;
                }
                return handled;
            }
        }
    }

    @Override
    public final void onResume() {
        switch (mode) {
            case 0: {
                MainActivity a = host;
                // Removing before posting leaves a single queued ticker even when onResume runs
                // twice in a row, instead of two queued copies.
                a.handler.removeCallbacks((TickRunnable) ticker);
                a.handler.post((TickRunnable) ticker);
                break;
            }
            default: {
                MainActivity a = host;
                a.handler.removeCallbacks((TickRunnable) ticker);
                a.handler.post((TickRunnable) ticker);
                break;
            }
        }
    }

    @Override
    public final void onAction() {
        switch (mode) {
            case 0: {
                long now = System.currentTimeMillis();
                if (StopWatch.isRunning()) {
                    // Stopping folds the running segment into accumulated and clears startTime:
                    // starting at 10,000 ms and stopping at 13,500 ms adds 3,500. Starting sets
                    // only startTime and keeps accumulated, so a stopped stopwatch resumes from
                    // its earlier total.
                    StopWatch.accumulated += now - StopWatch.startTime;
                    StopWatch.startTime = 0;
                } else {
                    StopWatch.startTime = now;
                }
                refresh();
                break;
            }
            default: {
                if (isTimerRunning()) {
                    // Writing 0 is enough to stop the timer, because isTimerRunning compares
                    // timer_at with the current time.
                    AppPrefs.getPrefs().edit().putLong("timer_at", 0).apply();
                    MainActivity.showToast(host, "Таймер остановлен", 900, 4);
                } else {
                    int seconds = AppPrefs.getInt2(300, "timer_len");
                    // seconds * 1000L is computed in long: 300 s from a clock of 1,000,000 ms
                    // gives an end time of 1,300,000 ms.
                    long endAt = System.currentTimeMillis() + seconds * 1000L;
                    AppPrefs.getPrefs().edit().putLong("timer_at", endAt).apply();
                    MainActivity.showToast(host, "Таймер запущен", 900, 4);
                }
                // Runs after the preference write in either branch; apply updates the in-memory
                // preferences at once, so the new timer_at is already readable here.
                SceneRenderer.scheduleAlarms(host);
                refresh();
                break;
            }
        }
    }
}
