/*
 * Snake game screen on a 24×30 grid where each cell is a single index, y*gridWidth + x. The snake
 * is a deque of such indices with the head first. Food, bonus and walls are tested against the
 * same indices. Keys only set nextDirection; moves are driven by tickTask, posted on host.handler.
 * onHide, onResume and onAction control posting and pausing, and each re-post first removes any
 * pending tick. draw maps indices back to pixels through drawCell.
 */
package app.actions;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.belnovio.launcher.MainActivity;

import app.launcher.AppPrefs;
import app.launcher.BaseKeyHandler;
import app.launcher.KeyCode;
import app.launcher.SceneRenderer;
import app.launcher.TextMetrics;
import app.launcher.ThemePalette;
import app.Strings;
import kotlin.collections.ArrayDeque;
import kotlin.random.Random;

/** Змейка: управление 2/4/6/8 или джойстиком, 5/OK/левая софт-клавиша — пауза. */

public final class SnakeGame extends BaseKeyHandler {

    /**
     * Field initializers run before this body, so gridWidth is 24 and the cells added are 368 down
     * to 364. pickFreeCell runs while food is still 0, so cell 0 is never chosen as the first
     * food.
     */
    public SnakeGame(MainActivity h) {
        super(h);
        // starting body on row 15, head first at column 8
        for (int i = 8; 3 < i; i--) {
            snake.addLast(15 * gridWidth + i);
        }
        food = pickFreeCell();
    }

    /**
     * Column is cell % width and row is cell / width; for example, cell 368 is column 8, row 15.
     * The square shrinks by inset on each side, and a negative inset grows it past the cell edges.
     */
    public static final void drawCell(float originX, SnakeGame game, float cellSize, float originY, Canvas canvas, int cell, float inset) {
        int width = game.gridWidth;
        float cx = cell % width * cellSize + originX;
        float cy = cell / width * cellSize + originY;
        canvas.drawRect(cx + inset, cy + inset, cx + cellSize - inset, cy + cellSize - inset, ThemePalette.fillPaint);
    }

    @Override
    public String getActionLabel() {
        if (gameOver) {
            return "Ещё раз";
        } else {
            return paused ? "Дальше" : "Пауза";
        }
    }

    @Override
    public void draw(Canvas c, RectF area, TextMetrics m) {
        // Takes the smaller per-cell size so the whole grid fits. For example, a 240×320 area with
        // padding 0 gives min(10, 10.67) = 10.
        float cellSize = Math.min((((float) area.width()) - m.padding) / ((float) gridWidth), (((float) area.height()) - m.padding) / ((float) gridHeight));
        float originX = area.centerX() - ((((float) gridWidth) * cellSize) / 2.0f);
        float originY = area.centerY() - ((((float) gridHeight) * cellSize) / 2.0f);
        Paint p = ThemePalette.fillPaint;
        p.setColor(ThemePalette.textColor);
        // The frame is at least 1 pixel thick. The four bars lie between t and 2t outside the
        // grid, leaving a t-wide gap around the board.
        float t = Math.max(1.0f, m.spacing / 2.0f);
        c.drawRect(originX - (2.0f * t), originY - (2.0f * t), originX + (gridWidth * cellSize) + (2.0f * t), originY - t, p);
        c.drawRect(originX - (2.0f * t), originY + (gridHeight * cellSize) + t, originX + (gridWidth * cellSize) + (2.0f * t), originY + (gridHeight * cellSize) + (2.0f * t), p);
        c.drawRect(originX - (2.0f * t), originY - (2.0f * t), originX - t, originY + (gridHeight * cellSize) + (2.0f * t), p);
        c.drawRect(originX + (gridWidth * cellSize) + t, originY - (2.0f * t), originX + (gridWidth * cellSize) + (2.0f * t), originY + (gridHeight * cellSize) + (2.0f * t), p);
        if (wallsEnabled) {
            int totalCells = gridHeight * gridWidth;
            for(int i = 0; i < totalCells; ++i) {
                if (isWall(i)) {
                    drawCell(originX, this, cellSize, originY, c, i, 0.0f);
                }
            }
        }
        // The head, which is the first element, is drawn full size. Body cells shrink by 8% per
        // side, so segments show gaps between them.
        int si = 0;
        for (Integer cell : snake) {
            drawCell(originX, this, cellSize, originY, c, cell, si == 0 ? 0.0f : 0.08f * cellSize);
            ++si;
        }
        // Food is drawn as a plus sign made of two bars, each a third of the cell wide.
        int fx = food % gridWidth, fy = food / gridWidth;
        float fcx = originX + (float)fx*cellSize, fcy = originY + (float)fy*cellSize;
        c.drawRect(fcx + cellSize/3f, fcy, fcx + 2*cellSize/3f, fcy + cellSize, ThemePalette.fillPaint);
        c.drawRect(fcx, fcy + cellSize/3f, fcx + cellSize, fcy + 2*cellSize/3f, ThemePalette.fillPaint);
        // A bonus of -1 means none. A present bonus is drawn 20% larger per side and only on even
        // blinkFrame values, so it flashes.
        if (bonus >= 0 && blinkFrame % 2 == 0) {
            drawCell(originX, this, cellSize, originY, c, bonus, -0.2f * cellSize);
        }
        if (paused && !gameOver) {
            Paint tp = ThemePalette.createTextPaintDefaults(m.smallTextSize * 1.5f, 0, Paint.Align.CENTER, 2);
            RectF r = new RectF(area.centerX() - m.width * 0.3f, area.centerY() - m.titleTextSize, area.centerX() + m.width * 0.3f, area.centerY() + m.titleTextSize);
            ThemePalette.fillPaint.setColor(ThemePalette.backgroundColor);
            c.drawRect(r, ThemePalette.fillPaint);
            SceneRenderer.drawBorder(c, r, m);
            SceneRenderer.drawText(c, "Пауза", r.centerX(), r.centerY() + (m.smallTextSize * 0.7f), tp);
        }
    }

    @Override
    public String getHeaderTitle() {
        if (gameOver) {
            return "Игра окончена";
        }
        return Strings.concatInt(score, "Счёт: ");
    }

    @Override
    public String getStatus() {
        return "ур." + startLevel;
    }

    @Override
    public void onClose() {
        host.handler.removeCallbacks(tickTask);
    }

    @Override
    public boolean onKey(KeyCode k, boolean repeat) {
        // Directions are 0 up, 1 right, 2 down and 3 left; keypad 2, 6, 8 and 4 map like the
        // arrows.
        int dir = -1;
        switch (k) {
            case D2:
            case UP:
                dir = 0;
                break;
            case D6:
            case RIGHT:
                dir = 1;
                break;
            case D8:
            case DOWN:
                dir = 2;
                break;
            case D4:
            case LEFT:
                dir = 3;
                break;
        }
        if (dir >= 0) {
            // (dir + 2) % 4 is the opposite direction. While moving right (1), pressing left (3)
            // gives 1 and is ignored. Direction keys are consumed even when paused or over.
            if (!gameOver && !paused && ((dir + 2) % 4) != this.direction) this.nextDirection = dir;
            return true;
        }
        switch (k) {
            case OK:
                // OK, 5 and the left soft key all call onAction. Repeats are ignored, so holding a
                // key does not flip pause back and forth.
                if (!repeat) {
                    onAction();
                }
                return true;
            case D5:
                if (!repeat) {
                    onAction();
                }
                return true;
            case SOFT_L:
                if (!repeat) {
                    onAction();
                }
                return true;
            default:
                return super.onKey(k, repeat);
        }
    }

    @Override
    public void onHide() {
        // Stopping ticks and marking paused means the game never runs while hidden and shows as
        // paused when it returns.
        host.handler.removeCallbacks(tickTask);
        paused = true;
    }

    @Override
    public void onResume() {
        host.handler.removeCallbacks(tickTask);
        // After game over no tick is posted.
        if (!gameOver) host.handler.postDelayed(tickTask, 400L);
    }

    @Override
    public void onAction() {
        // After game over, a fresh SnakeGame replaces this one and re-reads the level and walls
        // preferences.
        if (gameOver) { host.replaceTopScreen(new SnakeGame(host)); return; }
        paused = !paused;
        if (!paused) {
            // Removing before posting leaves exactly one pending tick when play resumes.
            host.handler.removeCallbacks(tickTask);
            host.handler.postDelayed(tickTask, 200L);
        }
        refresh();
    }

    /**
     * Draws random cells until one is free of snake, food, bonus and, when enabled, walls. This
     * needs at least one free cell to end.
     */
    public final int pickFreeCell() {
        int c;
        do {
            c = Random.Default.nextInt(gridWidth * gridHeight);
        } while (snake.contains(c) || c == food || c == bonus || (wallsEnabled && isWall(c)));
        return c;
    }

    public final boolean isWall(int cell) {
        int x = cell % gridWidth;
        int y = cell / gridWidth;
        // Walls are the outer ring; on 24×30 that is 24+24+28+28 = 104 cells.
        return x == 0 || y == 0 || x == gridWidth - 1 || y == gridHeight - 1;
    }

    public final int gridWidth = 24;
    public final int gridHeight = 30;
    public final ArrayDeque<Integer> snake = new ArrayDeque<Integer>();
    /**
     * Only nextDirection is set from keys; direction is what onKey checks to reject reversals.
     */
    public int direction = 1;
    public int nextDirection = 1;
    public int food;
    public int bonus = -1;
    public int blinkFrame;
    public int score;
    /**
     * Both are read once per game, so changing them in the menu affects only a new SnakeGame.
     */
    public final int startLevel = AppPrefs.getInt2(5, "snake_level");
    public final boolean wallsEnabled = AppPrefs.getBoolean2("snake_walls", false);
    public final TickRunnable tickTask = new TickRunnable(8, this, host);
    public boolean gameOver;
    public int speed;
    public boolean paused;
}
