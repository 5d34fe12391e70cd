/*
 * Holds a width×height grid of bytes in row-major order, where cell (x, y) is at index y*width+x,
 * together with a parallel array of visited flags. drawLine, fillRect and loadRows all write
 * through setCell, which ignores coordinates outside the grid and sets the flag to !inverted.
 * setCellIfFree writes only where the flag is false, so cells drawn while inverted was false are
 * protected from it. pasteRegions copies bytes back from an outside array for every stored
 * rectangle, and clear resets cells, flags and regions together.
 */
package app.launcher;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Поле ячеек по одному байту на ячейку. {@link #inverted} задаёт, какое значение получает
 * {@link #visited} при записи ячейки ({@code false} в {@link #visited} означает «свободно»).
 */
public final class CellGrid {
    public final int width, height;
    public final byte[] cells;
    public final boolean[] visited;
    /** Прямоугольники [x1, y1, x2, y2], ячейки которых восстанавливает {@link #pasteRegions}. */
    public final ArrayList<int[]> regions = new ArrayList<>();

    /**
     * When true, setCell leaves written cells marked free, so later setCellIfFree calls may still
     * overwrite them.
     */
    public boolean inverted;

    public CellGrid(int w, int h) {
        width = w;
        height = h;
        // Both arrays have length w*h and share the same indexing.
        cells = new byte[w * h];
        visited = new boolean[w * h];
    }

    /** Обнулить сетку и регионы. */
    public void clear() {
        Arrays.fill(cells, (byte) 0);
        Arrays.fill(visited, false);
        regions.clear();
    }

    public int cellAt(int x, int y) {
        // Coordinates outside the grid read as 0, the same as an empty cell. Bytes are
        // sign-extended, so a stored value above 127 comes back negative.
        return x < 0 || x >= width || y < 0 || y >= height ? 0 : cells[y * width + x];
    }

    public byte[] getCells() {
        return cells;
    }

    public boolean isFree(int x, int y) {
        return x >= 0 && x < width && y >= 0 && y < height && !visited[y * width + x];
    }

    public void drawLine(int x1, int y1, int x2, int y2, int value) {
        // Bresenham's line algorithm with one combined error term, where dy is kept negative. For
        // (0,0)→(2,1): dx=2, dy=-1, err=1, and the cells plotted are (0,0), then (1,1) after a
        // diagonal step, then (2,1).
        int dx = Math.abs(x2 - x1), dy = -Math.abs(y2 - y1);
        int sx = x1 < x2 ? 1 : -1, sy = y1 < y2 ? 1 : -1;
        int err = dx + dy;
        while (true) {
            setCell(x1, y1, value);
            // The current point is plotted before the exit test, so both endpoints are drawn, and
            // equal endpoints give exactly one cell.
            if (x1 == x2 && y1 == y2) break;
            int e2 = 2 * err;
            if (e2 >= dy) { err += dy; x1 += sx; }
            if (e2 <= dx) { err += dx; y1 += sy; }
        }
    }

    public void fillRect(int x1, int y1, int x2, int y2, int value) {
        // x2 and y2 are exclusive and clamped to the grid, so x2<=x1 or y2<=y1 draws nothing.
        for (int y = Math.max(0, y1); y < Math.min(height, y2); y++) {
            for (int x = Math.max(0, x1); x < Math.min(width, x2); x++) {
                setCell(x, y, value);
            }
        }
    }

    /** Применить сохранённые ячейки регионов к сетке (мутация по месту). */
    public void pasteRegions(byte[] data) {
        // data must use the same width*height row-major layout. Rectangles are clipped like
        // fillRect, and the visited flags are left unchanged.
        for (int[] r : regions) {
            for (int y = Math.max(0, r[1]); y < Math.min(height, r[3]); y++) {
                for (int x = Math.max(0, r[0]); x < Math.min(width, r[2]); x++) {
                    cells[y * width + x] = data[y * width + x];
                }
            }
        }
    }

    public void setCell(int x, int y, int value) {
        if (x < 0 || x >= width || y < 0 || y >= height) return;
        int idx = y * width + x;
        cells[idx] = (byte) value;
        visited[idx] = !inverted;
    }

    public void setCellIfFree(int x, int y, int value) {
        // Writes the byte without setting visited, so the cell stays free for further
        // setCellIfFree writes.
        if (isFree(x, y)) cells[y * width + x] = (byte) value;
    }

    /** Читает строки: 'o'=1, '+'=2, '#'=3, 'w'=wallTile, прочие символы пропускаются. */
    public void loadRows(String[] rows, int cellX, int cellY, int wallTile) {
        // Row i maps to y=cellY+i and character j to x=cellX+j. Result 0 is skipped, so unknown
        // characters leave existing cells as they are; a wallTile of 0 leaves 'w' positions
        // unchanged too.
        for (int i = 0; i < rows.length; i++) {
            String line = rows[i];
            for (int j = 0, len = line.length(); j < len; j++) {
                int cell;
                switch (line.charAt(j)) {
                    case 'o': cell = 1; break;
                    case '+': cell = 2; break;
                    case '#': cell = 3; break;
                    case 'w': cell = wallTile; break;
                    default: cell = 0; break;
                }
                if (cell != 0) setCell(cellX + j, cellY + i, cell);
            }
        }
    }
}
