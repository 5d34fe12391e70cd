/*
 * A width × height grid of boolean cells stored row-major, plus the bounding box of every cell set
 * since the last clear. The box starts empty (left = width, top = height, right = bottom = -1), so
 * right < 0 signals that nothing is set. set and markCircle only grow the box; clear resets cells
 * inside it and empties it; clearRow resets cells without shrinking it.
 */
package app.launcher;

import java.util.Arrays;

/** Grid of flags that also tracks the bounding box of the cells that were set. */
public final class DirtyMask {
    public final int height;
    public final boolean[] mask;
    public final int width;
    /**
     * Inclusive box edges; each is only ever written from an in-range cell, so the box always lies
     * inside the grid.
     */
    public int dirtyLeft;
    public int dirtyTop;
    public int dirtyRight;
    public int dirtyBottom;

    public DirtyMask(int width, int height) {
        this.width = width;
        this.height = height;
        this.mask = new boolean[width * height];
        this.dirtyLeft = width;
        this.dirtyTop = height;
        this.dirtyRight = -1;
        this.dirtyBottom = -1;
    }

    public final void clear() {
        // Only cells inside the box are reset, which covers every cell set since the last clear
        // because set always grows the box.
        if (this.dirtyRight >= 0) {
            for (int y = this.dirtyTop; y <= this.dirtyBottom; y++) {
                int base = y * this.width;
                Arrays.fill(this.mask, base + this.dirtyLeft, base + this.dirtyRight + 1, false);
            }
        }
        this.dirtyLeft = this.width;
        this.dirtyTop = this.height;
        this.dirtyRight = -1;
        this.dirtyBottom = -1;
    }

    /** Clears every row of the bounding box below {@code y}. */
    public final void clearRow(int y) {
        if (this.dirtyRight < 0) return;
        // Starts one row below y but never above the box, e.g. y = 2 with dirtyTop 5 clears rows 5
        // to dirtyBottom; the box edges stay as they were.
        int from = Math.max(y + 1, this.dirtyTop);
        for (int yy = from; yy <= this.dirtyBottom; yy++) {
            for (int x = this.dirtyLeft; x <= this.dirtyRight; x++) {
                // The box already lies inside the grid, so this bounds test never skips a cell.
                if (x >= 0 && x < this.width && yy >= 0 && yy < this.height) {
                    this.mask[(this.width * yy) + x] = false;
                }
            }
        }
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getLeft() {
        return this.dirtyLeft;
    }

    public final int getRight() {
        return this.dirtyRight;
    }

    public final int getTop() {
        return this.dirtyTop;
    }

    public final int getBottom() {
        return this.dirtyBottom;
    }

    public final boolean isSet(int x, int y) {
        // Out-of-range coordinates read as unset instead of throwing.
        if (x >= 0 && x < this.width && y >= 0 && y < this.height) {
            return this.mask[(this.width * y) + x];
        }
        return false;
    }

    public final void set(int x, int y) {
        // Out-of-range cells are ignored and leave the box untouched.
        if (x >= 0 && x < this.width && y >= 0 && y < this.height) {
            this.mask[(this.width * y) + x] = true;
            if (x < this.dirtyLeft) this.dirtyLeft = x;
            if (x > this.dirtyRight) this.dirtyRight = x;
            if (y < this.dirtyTop) this.dirtyTop = y;
            if (y > this.dirtyBottom) this.dirtyBottom = y;
        }
    }

    public final void markCircle(float cx, float cy, float drawR) {
        float innerP1 = drawR * drawR;
        float innerP2 = 0.6f * drawR;
        // The squared radius gets an extra 0.6 × drawR so edge pixels are included, e.g. drawR 5
        // gives 25 + 3 = 28 instead of 25.
        float r2 = innerP1 + innerP2;
        int d = (int) drawR;
        // Scans a square one pixel wider than the radius on each side plus one more at the far
        // end; set discards any part outside the grid.
        int startY = (int) (cy - (d + 1));
        int endY = (int) (cy + (d + 1)) + 1;
        for (int y = startY; y <= endY; y++) {
            int startX = (int) (cx - (d + 1));
            int endX = (int) (cx + (d + 1)) + 1;
            if (startX <= endX) {
                int x = startX;
                while (true) {
                    float dx = x - cx;
                    float dy = y - cy;
                    if (dx * dx + dy * dy <= r2) {
                        set(x, y);
                    }
                    if (x == endX) break;
                    x++;
                }
            }
        }
    }
}
