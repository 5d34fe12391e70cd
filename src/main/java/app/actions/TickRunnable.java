/*
 * Drives periodic screen updates: each instance serves one kind of screen and, after its tick,
 * posts itself again on activity.handler with that kind's delay. The loop lasts until a branch
 * returns without posting again or the callback is removed. Kinds 0 to 11 cover the alarm, call,
 * slideshow, text cursor, key-binding countdown, grid menu, PIN lock, recorder, snake game, two
 * stopwatch rates and video, and any other kind drives audio. Only the alarm, slideshow, countdown
 * and snake branches stop on their own.
 */
package app.actions;

import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

import com.belnovio.launcher.MainActivity;

import app.Strings;
import app.calls.CallHelper;
import app.launcher.AppPrefs;
import app.launcher.BaseKeyHandler;
import app.launcher.KeyCode;
import app.launcher.SceneRenderer;
import app.launcher.TonePlayer;

import java.util.NoSuchElementException;

public final class TickRunnable implements Runnable {
    public final int kind;
    public final BaseKeyHandler target;
    public final MainActivity activity;

    public TickRunnable(int kind, BaseKeyHandler target, MainActivity activity) {
        this.kind = kind;
        this.target = target;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
        case 0:
            AlarmScreen alarmScreen = (AlarmScreen) target;
            alarmScreen.blinking = !alarmScreen.blinking;
            // An alarm runs for 60 seconds and other alarm screens for 30 before the timeout
            // branch is taken.
            int i = alarmScreen.isAlarm ? 60000 : 30000;
            if (System.currentTimeMillis() - alarmScreen.startTime > i) {
                // After the timeout, a non-alarm screen without a reminder is removed, while
                // alarms and reminders are snoozed instead.
                if (!alarmScreen.isAlarm && alarmScreen.reminder == null) {
                    MainActivity mainActivity = alarmScreen.host;
                    if (alarmScreen.isAlarm) {
                        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mainActivity, "ctx");
                        AppPrefs.setSnoozeAt(0L);
                        SceneRenderer.scheduleAlarms(mainActivity);
                    }
                    mainActivity.removeScreen(alarmScreen);
                    return;
                }
                alarmScreen.snooze();
                return;
            }
            // Ticks are 500 ms apart, so this vibrates on every fourth tick, once per two seconds:
            // at 2100 ms elapsed, 2100 / 500 = 4 and 4 % 4 = 0. The pattern buzzes 400 ms with no
            // delay, and -1 means it is not repeated.
            if ((System.currentTimeMillis() - alarmScreen.startTime) / 500 % 4 == 0) {
                long[] pattern = {0, 400};
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "ctx");
                try {
                    Vibrator vibrator;
                    // API 31 and later get the vibrator through VibratorManager. A failure in
                    // either path is ignored, so refresh and posting again still happen.
                    if (Build.VERSION.SDK_INT >= 31) {
                        vibrator = ((VibratorManager) activity.getSystemService(VibratorManager.class)).getDefaultVibrator();
                    } else {
                        vibrator = (Vibrator) activity.getSystemService(Vibrator.class);
                    }
                    vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
                } catch (Exception e) { }
            }
            alarmScreen.refresh();
            activity.handler.postDelayed(this, 500L);
            return;
        case 1:
            CallScreen callScreen = (CallScreen) target;
            callScreen.animTick++;
            // Calls are refreshed on every fifth tick while the state is 2, and on every tick in
            // any other state.
            if ((callScreen.animTick % 5 == 0) || CallScreen.currentCallState() != 2) {
                CallHelper.refreshCalls(activity);
            }
            callScreen.refresh();
            // Ticks run every 180 ms while the state is 1 or 2, and once a second otherwise.
            activity.handler.postDelayed(this, CallScreen.currentCallState() == 2 || CallScreen.currentCallState() == 1 ? 180L : 1000L);
            return;
        case 2:
            PhotoViewer photoViewer = (PhotoViewer) target;
            // The slideshow stops posting itself again once either slideShow or running is false.
            if (photoViewer.slideShow && photoViewer.running) {
                PhotoViewer photoViewer2 = (PhotoViewer) target;
                int nextIndex = photoViewer2.index + 1;
                // The index wraps to 0 after the last photo.
                photoViewer2.showPhoto(nextIndex < photoViewer2.photos.size() ? nextIndex : 0);
                // The delay is slide_sec seconds, 3 by default, passed through RangesKt.coerceAtLeast together
                // with 1000.
                activity.handler.postDelayed(this, kotlin.ranges.RangesKt.coerceAtLeast(AppPrefs.getPrefs().getInt("slide_sec", 3) * 1000L, 1000L));
                return;
            }
            return;
        case 3:
            TextEntryPanel textEntryPanel = (TextEntryPanel) target;
            // Toggling every 500 ms makes the highlight blink with a one-second period.
            textEntryPanel.showHighlight = !textEntryPanel.showHighlight;
            textEntryPanel.refresh();
            activity.handler.postDelayed(this, 500L);
            return;
        case 4:
            KeyBindScreen keyBindScreen = (KeyBindScreen) target;
            int remaining = keyBindScreen.countdown - 1;
            keyBindScreen.countdown = remaining;
            // When the countdown reaches 0, advance runs and this task is not posted again.
            if (remaining <= 0) {
                keyBindScreen.advance();
                return;
            } else {
                keyBindScreen.refresh();
                activity.handler.postDelayed(this, 1000L);
                return;
            }
        case 5:
            int[] styleIds = IconStyles.styleIds;
            ((GridMenuPage) target).refresh();
            activity.handler.postDelayed(this, 50L);
            return;
        case 6:
            ((PinLockScreen) target).refresh();
            activity.handler.postDelayed(this, 1000L);
            return;
        case 7:
            ((VoiceRecorderPanel) target).refresh();
            activity.handler.postDelayed(this, 250L);
            return;
        case 8:
            SnakeGame snakeGame = (SnakeGame) target;
            int difficulty = snakeGame.startLevel;
            if (!snakeGame.paused && !snakeGame.gameOver) {
                // The pending direction is applied once per move, so only the last key pressed
                // between ticks takes effect.
                snakeGame.direction = snakeGame.nextDirection;
                kotlin.collections.ArrayDeque snake = snakeGame.snake;
                if (snake.isEmpty()) {
                    throw new NoSuchElementException("ArrayDeque is empty.");
                }
                int head = ((Number) snake.first()).intValue();
                int width = snakeGame.gridWidth;
                // Cells are numbered row by row: with width 20, cell 45 is column 5, row 2.
                int col = head % width;
                int row = head / width;
                int direction = snakeGame.direction;
                // Direction 0 lowers the row, 1 raises the column, 2 raises the row, and any other
                // value lowers the column.
                if (direction == 0) {
                    row--;
                } else if (direction == 1) {
                    col++;
                } else if (direction == 2) {
                    row++;
                } else {
                    col--;
                }
                int height = snakeGame.gridHeight;
                boolean walls = snakeGame.wallsEnabled;
                if (!walls) {
                    // Without walls the head wraps around: column -1 becomes (-1 + 20) % 20 = 19
                    // on a width of 20.
                    col = (col + width) % width;
                    row = (row + height) % height;
                }
                int cell = (row * width) + col;
                MainActivity host = snakeGame.host;
                boolean crashed = true;
                // With walls, leaving the grid or reaching an isWall cell is a crash; otherwise
                // only the snake's own cells can cause one.
                if (col >= 0 && row >= 0 && col < width && row < height && (!walls || !snakeGame.isWall(cell))) {
                    crashed = false;
                    if (snake.contains(cell)) {
                        if (snake.isEmpty()) {
                            throw new NoSuchElementException("ArrayDeque is empty.");
                        }
                        // only the tail cell may be entered, it is freed on this move
                        crashed = cell != ((Number) snake.last()).intValue();
                    }
                }
                if (crashed) {
                    snakeGame.gameOver = true;
                    host.handler.removeCallbacks(snakeGame.tickTask);
                    // The high score is saved under snake_high only when it is strictly beaten.
                    boolean newRecord = snakeGame.score > AppPrefs.getInt2(0, "snake_high");
                    if (newRecord) {
                        AppPrefs.putInt2(snakeGame.score, "snake_high");
                    }
                    MainActivity.showToast(host, Strings.concatInt(snakeGame.score, newRecord ? "Новый рекорд!\n" : "Игра окончена\nСчёт: "), 2500L, 4);
                } else {
                    // The new head cell goes to snake.addFirst. The food path skips the snake.removeLast() call
                    // that the other two paths make.
                    snake.addFirst(cell);
                    if (cell == snakeGame.food) {
                        // Each food raises speed and adds difficulty to the score. When speed
                        // becomes a multiple of 5, a bonus cell is placed with blinkFrame set to
                        // 25.
                        snakeGame.speed++;
                        snakeGame.score += difficulty;
                        TonePlayer tonePlayer = TonePlayer.INSTANCE;
                        TonePlayer.playKeyTone(host, KeyCode.D5);
                        snakeGame.food = snakeGame.pickFreeCell();
                        if (snakeGame.speed % 5 == 0) {
                            snakeGame.bonus = snakeGame.pickFreeCell();
                            snakeGame.blinkFrame = 25;
                        }
                    } else if (cell == snakeGame.bonus) {
                        // A bonus pays more the sooner it is taken: with blinkFrame 20 and
                        // difficulty 3, it adds 20 * 3 / 2 + 5 = 35.
                        snakeGame.score = snakeGame.blinkFrame * difficulty / 2 + 5 + snakeGame.score;
                        snakeGame.bonus = -1;
                        snake.removeLast();
                    } else {
                        snake.removeLast();
                    }
                    // blinkFrame counts down once per move while a bonus is placed, and the bonus
                    // is removed when it reaches 0.
                    if (snakeGame.bonus >= 0 && --snakeGame.blinkFrame <= 0) {
                        snakeGame.bonus = -1;
                    }
                }
                snakeGame.refresh();
            }
            // While paused, the loop keeps ticking without moving; only game over ends it.
            if (snakeGame.gameOver) {
                return;
            }
            // The delay depends only on difficulty, not on speed: difficulty 3 gives 380 - 105 =
            // 275 ms.
            activity.handler.postDelayed(this, 380 - difficulty * 35);
            return;
        // Kinds 9 and 10 refresh the same StopwatchTimerScreen type, at 100 ms and at 500 ms.
        case 9:
            ((StopwatchTimerScreen) target).refresh();
            activity.handler.postDelayed(this, 100L);
            return;
        case 10:
            ((StopwatchTimerScreen) target).refresh();
            activity.handler.postDelayed(this, 500L);
            return;
        case 11:
            ((VideoPlayer) target).refresh();
            activity.handler.postDelayed(this, 500L);
            return;
        default:
            ((AudioPlayerItem) target).refresh();
            activity.handler.postDelayed(this, 200L);
            return;
        }
    }
}
