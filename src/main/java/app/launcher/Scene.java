/*
 * Renders one frame of a weather scene into a CellGrid from a WeatherSnapshot, using cell
 * shades 1 to 3. The static initializer pads the house sprite, defines the digit glyphs and builds
 * the curl offsets used at wind-streak heads. render is the only entry point. It clears the canvas
 * and then draws layers in a fixed order: sky bodies, mountains, clouds, wind, bats,
 * precipitation, lightning, hills, ground, house, smoke, temperature sign, snowman, the main tree,
 * falling leaves and fog. Shapes that need filling are accumulated in the static DirtyMask, which
 * each step clears before use, and the pure helpers (hash, noise, groundY, backHillY) keep every
 * frame deterministic for a given timestamp.
 */
package app.launcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.internal.ProgressionUtilKt;
import kotlin.math.MathKt;
import kotlin.ranges.IntProgressionIterator;

public final class Scene {

    /**
     * Scratch mask shared by every render call and recreated by render whenever the canvas size
     * changes; because it is static, concurrent renders on different canvases would overwrite each
     * other's shapes.
     */
    public static DirtyMask mask;

    public static final Scene instance = new Scene();

    /**
     * House sprite rows, drawn by render with '.' as empty; after static init every row has the
     * same length, which the winter snow loop relies on when it reads charAt(col) on any row.
     */
    public static final String[] titleArt;

    /**
     * Ten 3x5 glyphs indexed by digit value (render uses ch - '0'), '#' marking a lit cell.
     */
    public static final String[][] digitGlyphs;

    /**
     * Relative (dx, dy) cells read through a() and b() in render to draw the curl at each
     * wind-streak head; dx is mirrored by the wind direction.
     */
    public static final List sparkOffsets;

    static {
        String[] art = {
                "............#............",
                "...........#+#...##......",
                "..........#+++#..##......",
                ".........#+++++#.##......",
                "........#+#+#+#+###......",
                ".......#+++++++++##......",
                "......#+++++++++++#......",
                ".....#+#+#+#+#+#+#+#.....",
                "....#+++++++++++++++#....",
                "..#####################..",
                "...#++++++++++++++++++#..",
                "...#+#####+####+#####+#..",
                "...#+#www#+#++#+#www#+#..",
                "...#+#www#+#++#+#www#+#..",
                "...#+#####+#++#+#####+#..",
                "...#+#www#+#++#+#www#+#..",
                "...#+#www#+#+o#+#www#+#..",
                "...#+#####+#++#+#####+#..",
                "...#+++++++#++#+++++++#..",
                "...#+++++++#++#+++++++#..",
                "..#####################.."
        };

        // The loops use a fixed count of 21 rows, so adding or removing a row of art means
        // updating both bounds.
        int w = art[0].length();
        for (int i = 1; i < 21; i++) {
            w = Math.max(w, art[i].length());
        }
        // pad every row with '.' to the widest row
        for (int row = 0; row < 21; row++) {
            // Only rows shorter than the widest are rebuilt; with every row here 25 characters
            // wide nothing changes, but the step keeps the equal-width rule if the art is edited.
            if (art[row].length() < w) {
                String s = art[row];
                if (w < 0) {
                    throw new IllegalArgumentException("Desired length " + w + " is less than zero.");
                }
                CharSequence substring = w <= s.length() ? s.subSequence(0, s.length()) : null;
                if (substring == null) {
                    // Builds the padded row by appending '.' once per missing column, for example
                    // a 23-character row gets two dots to reach 25.
                    StringBuilder sb = new StringBuilder(w);
                    sb.append((CharSequence) s);
                    int length = w - s.length();
                    if (1 <= length) {
                        int n = 1;
                        while (true) {
                            sb.append('.');
                            if (n == length) {
                                break;
                            }
                            n++;
                        }
                    }
                    substring = sb;
                }
                art[row] = substring.toString();
            }
        }
        titleArt = art;

        digitGlyphs = new String[][]{
                new String[]{"###", "#.#", "#.#", "#.#", "###"},
                new String[]{".#.", "##.", ".#.", ".#.", "###"},
                new String[]{"###", "..#", "###", "#..", "###"},
                new String[]{"###", "..#", ".##", "..#", "###"},
                new String[]{"#.#", "#.#", "###", "..#", "..#"},
                new String[]{"###", "#..", "###", "..#", "###"},
                new String[]{"###", "#..", "###", "#.#", "###"},
                new String[]{"###", "..#", "..#", ".#.", ".#."},
                new String[]{"###", "#.#", "###", "#.#", "###"},
                new String[]{"###", "#.#", "###", "..#", "###"}
        };

        // Nine points forming a small hook that rises and turns back, relative to the streak head
        // and curl row.
        Pair[] offsets = {
                new Pair(1, 0), new Pair(2, -1), new Pair(3, -2), new Pair(3, -3), new Pair(2, -4), new Pair(1, -4), new Pair(0, -3), new Pair(0, -2), new Pair(1, -2)
        };

        sparkOffsets = CollectionsKt.listOf(offsets);
    }

    /**
     * Spatial hash for per-cell decoration choices; masking the sign bit keeps the result
     * non-negative, so callers' hash % n always falls in 0..n-1 and the same cell always gets the
     * same choice.
     */
    public static int hash(int x, int y) {
        return (x * 73856093 ^ y * 19349663) & 0x7fffffff;
    }

    // Paints the shapes in the mask: interior cells light, edge cells dark.
    public static void outline(Scene scene, CellGrid pixelCanvas, DirtyMask dirtyMask) {
        // A mask whose maxX is negative is treated as empty and nothing is painted; otherwise the
        // bounding box is scanned row by row, inclusive on both ends.
        if (dirtyMask.dirtyRight >= 0) {
            int row = dirtyMask.dirtyTop;
            int bottom = dirtyMask.dirtyBottom;
            if (row <= bottom) {
                while (true) {
                    int left = dirtyMask.dirtyLeft;
                    int right = dirtyMask.dirtyRight;
                    if (left <= right) {
                        while (true) {
                            if (dirtyMask.isSet(left, row)) {
                                int shade;
                                // A cell counts as interior only when all four orthogonal
                                // neighbours are set; any missing neighbour makes it a border cell
                                // drawn with shade 2.
                                if (dirtyMask.isSet(left - 1, row) && dirtyMask.isSet(left + 1, row) && dirtyMask.isSet(left, row - 1) && dirtyMask.isSet(left, row + 1)) {
                                    shade = 1;
                                } else {
                                    shade = 2;
                                }
                                if (shade != 0) {
                                    pixelCanvas.setCell(left, row, shade);
                                }
                            }
                            if (left == right) {
                                break;
                            }
                            left++;
                        }
                    }
                    if (row == bottom) {
                        return;
                    }
                    row++;
                }
            }
        }
    }

    // Recursive tree branches; the end points of the last level are collected in tips.
    public static final void drawBranch(float sway, CellGrid pixelCanvas, ArrayList tips, float x, float y, float angle,
            float length, int depth, int seed) {
        // Sway is multiplied by depth, so each level leans further than its parent; angle is in
        // radians from vertical, so sin gives the x step and cos is subtracted from y because
        // canvas y grows downward.
        float bent = depth * sway + angle;
        double rad = bent;
        float endX = (float) Math.sin(rad) * length + x;
        float endY = y - (float) Math.cos(rad) * length;
        pixelCanvas.drawLine(MathKt.roundToInt(x), MathKt.roundToInt(y), MathKt.roundToInt(endX), MathKt.roundToInt(endY), 3);
        // The trunk and first branches are drawn twice, one column apart, to make them two cells
        // thick.
        if (depth <= 1) {
            pixelCanvas.drawLine(MathKt.roundToInt(x) + 1, MathKt.roundToInt(y), MathKt.roundToInt(endX) + 1, MathKt.roundToInt(endY), 3);
        }
        // Depth 3 is the last level: its end point is recorded as a tip and no children are drawn;
        // starting from depth 0 this yields 3 * 2 * 2 = 12 tips.
        if (depth == 3) {
            tips.add(new int[]{MathKt.roundToInt(endX), MathKt.roundToInt(endY)});
            return;
        }
        // Spread between the two children is 0.5 to 0.7 radians, fixed by seed and depth, so the
        // branch shape stays the same from frame to frame and only sway moves it.
        float spread = noise(seed, depth) * 0.2F + 0.5F;
        int nextDepth = depth + 1;
        // Children get seed*3+1, +2 and +3, so no two nodes on the same level share a seed; for
        // example the trunk's seed 1 gives children 4, 5 and 6.
        int childSeed = seed * 3;
        drawBranch(sway, pixelCanvas, tips, endX, endY, bent - spread, length * 0.72F, nextDepth, childSeed + 1);
        drawBranch(sway, pixelCanvas, tips, endX, endY, spread * 0.9F + bent, length * 0.68F, nextDepth, childSeed + 2);
        // Only the trunk gets a third, nearly straight child, at 0.6 of its length.
        if (depth == 0) {
            drawBranch(sway, pixelCanvas, tips, endX, endY, bent + 0.08F, length * 0.6F, nextDepth, childSeed + 3);
        }
    }

    // Scrolling band of rounded bumps hanging from the top of the canvas.
    public static final void drawRidge(float timeSec, float speed, WeatherSnapshot weatherSnapshot, int columns,
            CellGrid pixelCanvas, int base, float amplitude, int period, float rate, int fill, int edgeFill) {
        // scroll grows with time, wind-based speed, the per-layer rate and the snapshot's
        // animation speed, so each layer drifts at its own pace.
        float scroll = timeSec * speed * rate * weatherSnapshot.animationSpeed;
        float periodF = period;
        // The double modulo maps even negative scroll into [0, period).
        float offset = (scroll % periodF + periodF) % periodF;
        for (int x = 0; x < columns; x++) {
            float one = 1;
            // t runs from -1 to 1 across each period, for example with period 36 a column 9 cells
            // past the offset gives 9/36*2-1 = -0.5.
            float t = ((x - offset) % periodF + periodF) % periodF / periodF * 2 - one;
            // sqrt(1 - t*t) gives a half-circle profile; for t = -0.5 and amplitude 6 the bump
            // adds about 5.2 cells below base.
            int bottom = MathKt.roundToInt((float) Math.sqrt(Math.max(0.0F, one - t * t)) * amplitude) + base;
            for (int y = 0; y < bottom; y++) {
                // Cells fill from the top edge down, with the last two rows above the outline
                // dithered on a checkerboard using edgeFill.
                pixelCanvas.setCell(x, y, y >= bottom - 2 && (x + y) % 2 == 0 ? edgeFill : fill);
            }
            // The cell just below the bump is always shade 3, forming the ridge outline.
            pixelCanvas.setCell(x, bottom, 3);
        }
    }

    // Horizontal position that scrolls with time and wraps around the canvas plus a margin on both sides.
    public static final int wrapOffset(int columns, float timeSec, float speed, WeatherSnapshot weatherSnapshot,
            float phase, float rate, int margin) {
        // The wrap range covers the canvas plus a margin on each side, so results lie in [-margin,
        // columns + margin); phase staggers objects sharing one speed, for example columns 160,
        // margin 16 and phase 0.5 start 96 cells into a 192-cell range.
        float range = margin * 2 + columns;
        return (int) (((timeSec * speed * rate * weatherSnapshot.animationSpeed + phase * range) % range + range) % range) - margin;
    }

    public static final int backHillY(int base, int x) {
        double xd = x;
        double wave = Math.sin(0.04 * xd + 0.6) * 4 + 6;
        double wave2 = Math.sin(0.11 * xd + 2.1) * 2.5 + wave;
        return base - MathKt.roundToInt(Math.sin(xd * 0.27) + wave2);
    }

    // series holds (x, height) pairs with x on a 0..160 scale; returns the tallest falloff at column x.
    public static final int sampleSeries(int[] series, int columns, int x) {
        // series is read as flat (x, height) pairs, so it must have an even length; the loop
        // advances by 2 and stops only when index equals end.
        int last = series.length - 1;
        int index = 0;
        int end = ProgressionUtilKt.getProgressionLastElement(0, last, 2);
        if (end >= 0) {
            int best = 0;
            while (true) {
                // Peak positions are authored on a 0..160 scale and stretched to the real width,
                // for example x 52 on a 320-column canvas becomes 104.
                int peakX = (int) (series[index] * columns / 160.0F);
                // Height drops by 4/5 of a cell per column of distance with integer division, for
                // example peak (18, 34) at x 23 gives 34 - 5*4/5 = 30; the tallest contribution
                // wins.
                int value = series[index + 1] - Math.abs(x - peakX) * 4 / 5;
                if (value > best) {
                    best = value;
                }
                if (index == end) {
                    return best;
                }
                index += 2;
            }
        }
        // Reached only when end is negative, and index is still 0 then, so an empty series gives a
        // height of 0.
        return index;
    }

    public static final int groundY(int base, int x) {
        double xd = x;
        // The two sines add an offset between -3 and 3 to base, giving a gently uneven ground
        // line.
        double wave = Math.sin(0.045 * xd + 1) * 2;
        return MathKt.roundToInt(Math.sin(xd * 0.15) + wave) + base;
    }

    // Deterministic pseudo-random value in [0, 1].
    public static float noise(int index, int channel) {
        // By Java precedence the xor takes channel*104729 + index*7919, then a multiply-add with
        // int overflow, then bits 8..23 are kept; dividing 0..65535 by 65535 gives a value from 0
        // to 1 inclusive.
        return ((0x5bd1e995 ^ channel * 104729 + index * 7919) * 1103515245 + 12345 >>> 8 & 0xffff) / 65535.0F;
    }

    /**
     * Every call redraws from scratch; the weather snapshot supplies time, season, condition, wind
     * and temperature.
     */
    public final void render(CellGrid pixelCanvas, WeatherSnapshot weatherSnapshot) {
        pixelCanvas.clear();
        DirtyMask maskLocal = mask;
        int h = pixelCanvas.height;
        int w = pixelCanvas.width;
        // The shared mask is rebuilt only when missing or sized for a different canvas, so
        // repeated frames of one size reuse it.
        if (maskLocal == null || maskLocal.getWidth() != w || maskLocal.getHeight() != h) {
            maskLocal = new DirtyMask(w, h);
            mask = maskLocal;
        }
        DirtyMask mask = maskLocal;
        // Time is taken modulo one day (86,400,000 ms) and turned into seconds, keeping animation
        // inputs within [0, 86400) where float precision is still fine.
        float timeSec = weatherSnapshot.getTimestamp() % 86400000L / 1000.0F;
        // The horizon sits 44 rows above the bottom and the ground base 30 rows above it; many
        // later layers position themselves from these two rows.
        int horizonY = h - 44;
        int groundBase = h - 30;
        boolean winter = weatherSnapshot.getSeason() == Season.WINTER;
        boolean wet = weatherSnapshot.getCondition() == SkyCondition.OVERCAST || weatherSnapshot.getCondition() == SkyCondition.RAIN || weatherSnapshot.getCondition() == SkyCondition.SNOW || weatherSnapshot.getCondition() == SkyCondition.SLEET || weatherSnapshot.getCondition() == SkyCondition.STORM || weatherSnapshot.getCondition() == SkyCondition.DRIZZLE;
        boolean clearSky = weatherSnapshot.getCondition() == SkyCondition.CLEAR || weatherSnapshot.getCondition() == SkyCondition.FEW || weatherSnapshot.getCondition() == SkyCondition.PARTLY;
        float canvasWidth = pixelCanvas.width;
        float dayProgress = weatherSnapshot.dayProgress;
        // The sun moves from 6% to 94% of the width as dayProgress goes from 0 to 1.
        int sunX = MathKt.roundToInt(dayProgress * canvasWidth * 0.88F + canvasWidth * 0.06F);
        double arc = Math.sin(dayProgress * 3.141592653589793);
        float canvasHeight = h;
        // sin(pi * progress) peaks at midday, so the sun rises from the horizon to 16% of the
        // height; for h 120 the horizon is 76 and at progress 0.5 sunY is 76 - (76 - 19.2) = 19.2.
        int sunY = MathKt.roundToInt(horizonY - arc * (horizonY - 0.16F * canvasHeight));
        AppController painter = AppController.instance;
        boolean night = weatherSnapshot.isNight;

        // sky bodies
        if (night && !wet) {
            boolean fewStars = weatherSnapshot.getCondition() == SkyCondition.CLEAR || weatherSnapshot.getCondition() == SkyCondition.FEW;
            boolean nearEdge = dayProgress < 0.1F || dayProgress > 0.9F;
            long timestamp = weatherSnapshot.getTimestamp();
            // Overlay mode is switched on only around the sky-body painter and restored in
            // finally, so an exception there cannot leave later layers drawing in overlay mode.
            boolean previous = pixelCanvas.inverted;
            pixelCanvas.inverted = true;
            try {
                painter.drawNightSky(pixelCanvas, mask, sunX, sunY, 5.0F, fewStars, nearEdge, timestamp);
            } finally {
                pixelCanvas.inverted = previous;
            }
        }
        if (!night) {
            if (clearSky) {
                // Sun rays are drawn for any clear-ish daytime sky, even when the sun disc itself
                // is hidden by a wet condition.
                AppController.drawSunRays(pixelCanvas, 34, horizonY, sunX, sunY, weatherSnapshot.getTimestamp(), 1);
            }
            if (!wet) {
                float sunStrength = weatherSnapshot.getSunStrength();
                boolean previous = pixelCanvas.inverted;
                pixelCanvas.inverted = true;
                try {
                    AppController.drawSun(pixelCanvas, mask, sunX, sunY, sunStrength);
                } finally {
                    pixelCanvas.inverted = previous;
                }
            }
        }

        // distant mountains
        int[] series = {18, 34, 52, 30, 88, 24, 120, 38, 150, 22};
        // Each mountain column is filled from its peak down to the horizon; columns where
        // sampleSeries returns 0 are left empty.
        int columns = w;
        for (int x = 0; x < columns; x++) {
            int peak = sampleSeries(series, columns, x);
            if (peak > 0) {
                // Mountain tops are measured from 50 rows above the bottom, so a series height of
                // 34 puts the top 84 rows above it.
                int top = h - 50 - peak;
                // rising compares with the next column's height and picks which dither pattern a
                // slope face gets.
                boolean rising = sampleSeries(series, columns, x + 1) > peak;
                for (int y = top; y < horizonY; y++) {
                    int row = y - top;
                    // A cap covers the top 4 rows only on peaks taller than 18 minus the row
                    // index, so low peaks get no cap.
                    boolean cap = row < 4 && peak > 18 - row;
                    int shade;
                    // Row 0 is always the shade 2 outline; below it cap, summer and winter rows
                    // pick between shades 1 and 2 from the slope direction and checkerboard
                    // parity.
                    if (row != 0) {
                        if (cap) {
                            if (!rising || (x + y) % 2 != 0) {
                                shade = 1;
                            } else {
                                shade = 2;
                            }
                        } else if (!winter) {
                            if ((x + y) % 2 != 0 && (!rising || y % 2 != 0)) {
                                shade = 1;
                            } else {
                                shade = 2;
                            }
                        } else if (!rising || (x + y) % 2 != 0) {
                            shade = 1;
                        } else {
                            shade = 2;
                        }
                    } else {
                        shade = 2;
                    }
                    pixelCanvas.setCell(x, y, shade);
                }
            }
        }

        // clouds
        float speed = weatherSnapshot.getWindSpeed() * 0.25F + 0.3F;
        // Cloud layout is chosen by condition ordinal: ordinals 0 and 4 draw none, 1 draws one
        // cloud, 2 draws three staggered clouds, and all others draw a ridge band.
        switch (weatherSnapshot.getCondition().ordinal()) {
            case 0:
            case 4:
                break;
            case 1:
                AppController.drawCloud(pixelCanvas, mask, wrapOffset(columns, timeSec, speed, weatherSnapshot, 0.3F, 1.0F, 16), (int) (0.24F * canvasHeight), 11, 1);
                break;
            case 2:
                AppController.drawCloud(pixelCanvas, mask, wrapOffset(columns, timeSec, speed, weatherSnapshot, 0.12F, 0.8F, 20), (int) (canvasHeight * 0.22F), 15, 2);
                AppController.drawCloud(pixelCanvas, mask, wrapOffset(columns, timeSec, speed, weatherSnapshot, 0.55F, 1.1F, 16), (int) (canvasHeight * 0.6F), 11, 3);
                AppController.drawCloud(pixelCanvas, mask, wrapOffset(columns, timeSec, speed, weatherSnapshot, 0.86F, 0.65F, 12), (int) (canvasHeight * 0.29F), 8, 4);
                break;
            default:
                // Every ordinal that reaches default gets the base ridge band; ordinals 5, 7, 6
                // and 9 add a second, deeper band with swapped fill shades.
                drawRidge(timeSec, speed, weatherSnapshot, columns, pixelCanvas, (int) (canvasHeight * 0.05F), 6.0F, 36, 0.5F, 2, 3);
                switch (weatherSnapshot.getCondition().ordinal()) {
                    case 5:
                    case 7:
                        drawRidge(timeSec, speed, weatherSnapshot, columns, pixelCanvas, (int) (0.09F * canvasHeight), 4.0F, 30, 0.8F, 3, 2);
                        break;
                    case 6:
                    case 9:
                        drawRidge(timeSec, speed, weatherSnapshot, columns, pixelCanvas, (int) (canvasHeight * 0.1F), 5.0F, 26, 0.9F, 3, 2);
                        break;
                    default:
                        break;
                }
                break;
        }

        // wind streaks, more of them the stronger the wind
        int count;
        // Up to three streaks depending on wind speed; count may not exceed 3 because lineY is
        // read from a three-entry array.
        if (weatherSnapshot.getWindSpeed() < 2.0F) {
            count = 0;
        } else if (weatherSnapshot.getWindSpeed() < 5.0F) {
            count = 1;
        } else if (weatherSnapshot.getWindSpeed() < 9.0F) {
            count = 2;
        } else {
            count = 3;
        }
        for (int n = 0; n < count; n++) {
            // Each streak is 22% of the width, and its cycle range is the width plus three spans
            // so it fully leaves the screen before wrapping.
            int span = (int) (canvasWidth * 0.22F);
            int tail = span * 3;
            int range = columns + tail;
            float streakSpeed = weatherSnapshot.getWindSpeed() * 4.0F + 14.0F;
            // Heads are spread evenly along the range by n/count and then move at 4 cells per
            // second per unit of wind speed plus 14; the result lies in [-span, range - span).
            int headX = (int) (((float) (n * range) / count + streakSpeed * timeSec) % range) - span;
            if (weatherSnapshot.getWindDirection() <= 0) {
                // With a direction of zero or less the head position is mirrored so streaks travel
                // from the right.
                headX = columns - headX;
            }
            int lineY = (int) ((new float[]{0.25F, 0.58F, 0.66F})[n] * canvasHeight);
            if (span >= 0) {
                int k = 0;
                while (true) {
                    int px = headX - weatherSnapshot.getWindDirection() * k;
                    // Beyond half the span every third cell is skipped, and beyond three quarters
                    // (tail/4 is 0.75 span) every even cell as well, so the streak thins toward
                    // its tail.
                    if ((k <= span / 2 || k % 3 != 0) && (k <= tail / 4 || k % 2 != 0)) {
                        pixelCanvas.setCell(px, MathKt.roundToInt(Math.sin((n * 20 + px) * 0.16) * 1.2) + lineY, 2);
                    }
                    if (k == span) {
                        break;
                    }
                    k++;
                }
            }
            int curlY = MathKt.roundToInt(Math.sin((n * 20 + headX) * 0.16) * 1.2) + lineY;
            // The curl hook is drawn at the head, with dx flipped by wind direction so it always
            // faces the way the streak moves.
            for (Pair offset : (List<Pair>) sparkOffsets) {
                int dx = ((Number) offset.component1()).intValue();
                int dy = ((Number) offset.component2()).intValue();
                pixelCanvas.setCell(weatherSnapshot.getWindDirection() * dx + headX, dy + curlY, 2);
            }
        }

        // bats on calm spring and summer nights
        if (night && !wet && weatherSnapshot.getWindSpeed() < 8.0F && (weatherSnapshot.getSeason() == Season.SUMMER || weatherSnapshot.getSeason() == Season.SPRING)) {
            for (int n = 0; n < 2; n++) {
                // Bats move at 4 and 5 cells per second, scaled and signed by wind direction, and
                // the second bat starts 70 cells later.
                float travel = (n + 4.0F) * timeSec * weatherSnapshot.getWindDirection() + n * 70;
                float range = columns + 20;
                int batX = (int) ((travel % range + range) % range);
                int midX = batX - 10;
                int batY = MathKt.roundToInt(Math.sin(timeSec * 1.7 + n) * 1.5) + (n * 6 + (int) (canvasHeight * 0.22F));
                // The wing pose flips every 260 ms, and adding n keeps the two bats out of step.
                if ((weatherSnapshot.getTimestamp() / 260 + n) % 2 == 0L) {
                    int wingY = batY - 1;
                    pixelCanvas.setCell(batX - 11, wingY, 3);
                    pixelCanvas.setCell(batX - 9, wingY, 3);
                    pixelCanvas.setCell(midX, batY, 3);
                } else {
                    pixelCanvas.setCell(batX - 11, batY, 3);
                    pixelCanvas.setCell(batX - 9, batY, 3);
                    pixelCanvas.setCell(midX, batY - 1, 3);
                }
            }
        }

        // precipitation
        int skyTop = (int) (0.12F * canvasHeight);
        // Precipitation falls between 12% of the height and 38 rows above the bottom.
        int fallRange = h - 38 - skyTop;
        float windDir = weatherSnapshot.getWindDirection();
        // Horizontal slant per row grows with wind speed, is capped at 0.7 and is signed by wind
        // direction.
        float slant = Math.min(0.7F, weatherSnapshot.getWindSpeed() * 0.06F + 0.1F) * windDir;
        if (weatherSnapshot.getCondition() == SkyCondition.RAIN || weatherSnapshot.getCondition() == SkyCondition.STORM) {
            for (int n = 0; n < 46; n++) {
                float r = noise(n, 4);
                float rangeF = fallRange;
                // Each drop falls at 46 rows per second from a fixed random start, wrapping within
                // the fall range, and is shifted sideways in proportion to how far it has fallen.
                int dropY = (int) ((46.0F * timeSec + r * rangeF) % rangeF) + skyTop;
                int dropX = (int) ((dropY - skyTop) * slant + noise(n, 3) * canvasWidth);
                int lean;
                // Only a strong slant tilts the drop's trailing cells, by one column per row.
                if (Math.abs(slant) > 0.3F) {
                    lean = weatherSnapshot.getWindDirection();
                } else {
                    lean = 0;
                }
                pixelCanvas.setCell(dropX, dropY, 3);
                pixelCanvas.setCell(dropX - lean, dropY - 1, 3);
                // Every third drop gets a third cell so the rain has varied lengths.
                if (n % 3 == 0) {
                    pixelCanvas.setCell(dropX - lean * 2, dropY - 2, 3);
                }
            }
        }
        if (weatherSnapshot.getCondition() == SkyCondition.DRIZZLE || weatherSnapshot.getCondition() == SkyCondition.SLEET) {
            // Sleet uses fewer, single-cell drops at 30 rows per second and also gets snow in the
            // next block.
            int drops = weatherSnapshot.getCondition() == SkyCondition.SLEET ? 16 : 30;
            for (int n = 0; n < drops; n++) {
                float r = noise(n, 4);
                float rangeF = fallRange;
                int dropY = (int) ((30.0F * timeSec + r * rangeF) % rangeF) + skyTop;
                pixelCanvas.setCell((int) ((dropY - skyTop) * slant + noise(n, 3) * canvasWidth), dropY, 3);
            }
        }
        if (weatherSnapshot.getCondition() == SkyCondition.SNOW || weatherSnapshot.getCondition() == SkyCondition.SLEET) {
            // Sleet passes 24 flakes and snow 56 to drawSnow.
            AppController.drawSnow(pixelCanvas, weatherSnapshot.getCondition() == SkyCondition.SLEET ? 24 : 56, skyTop, h, timeSec, weatherSnapshot.getTimestamp(), slant);
        }

        // lightning: a short flash every 4.7 seconds
        if (weatherSnapshot.getCondition() == SkyCondition.STORM) {
            long timestamp = weatherSnapshot.getTimestamp();
            long period = 4700;
            // The flash shows only during the first 200 ms of each 4.7 second period.
            if (timestamp % period < 200L) {
                // The bolt's x comes from noise of the period index, so it stays put during one
                // flash, lands between 25% and 75% of the width, and moves for the next flash.
                int boltX = (int) ((noise((int) (weatherSnapshot.getTimestamp() / period), 5) * 0.5F + 0.25F) * canvasWidth);
                int boltY = (int) (0.14F * canvasHeight);
                // The bolt descends 3 rows per step until it reaches the back hill line at its
                // current column.
                while (boltY < backHillY(horizonY, boltX)) {
                    // The zigzag goes right 2 or left 1 depending on the parity of boltY/3, so it
                    // drifts right overall; each segment is drawn two cells wide.
                    int nextX = boltX + (boltY / 3 % 2 == 0 ? 2 : -1);
                    int nextY = boltY + 3;
                    pixelCanvas.drawLine(boltX, boltY, nextX, nextY, 3);
                    pixelCanvas.drawLine(boltX + 1, boltY, nextX + 1, nextY, 3);
                    boltX = nextX;
                    boltY = nextY;
                }
            }
        }

        // back hills
        for (int x = 0; x < columns; x++) {
            // Hills fill from their outline to the bottom of the canvas; later layers draw over
            // the lower part.
            int top = backHillY(horizonY, x);
            for (int y = top; y < h; y++) {
                int shade;
                if (y == top) {
                    shade = 3;
                } else if (winter && (backHillY(horizonY, x + 1) <= top || (y > top + 3 || top + 1 > y || (x + y) % 2 != 0))) {
                    shade = 1;
                } else {
                    shade = 2;
                }
                pixelCanvas.setCell(x, y, shade);
            }
            // About one column in 19, chosen by a fixed hash, gets a small dark bush mark below
            // the crest outside winter.
            if (!winter && hash(x, 3) % 19 == 0) {
                int y = top + 2;
                pixelCanvas.setCell(x, y, 3);
                pixelCanvas.setCell(x + 1, y, 3);
                pixelCanvas.setCell(x, top + 3, 3);
                pixelCanvas.setCell(x + 1, top + 1, 3);
            }
        }
        float[] treeSpots = {0.05F, 0.11F, 0.17F, 0.93F};
        for (int n = 0; n < 4; n++) {
            // Four small trees stand at fixed fractions of the width, planted 2 rows below the
            // hill line at that column.
            int treeX = (int) (treeSpots[n] * canvasWidth);
            AppController.drawTree(pixelCanvas, mask, treeX, backHillY(horizonY, treeX) + 2, (new int[]{15, 20, 13, 12})[n], winter, 0, 0.0F);
        }

        // foreground ground
        for (int x = 0; x < columns; x++) {
            int top = groundY(groundBase, x);
            for (int y = top; y < h; y++) {
                int shade;
                // Winter ground is shade 1 with a dark crest, sparse shade 2 speckles and a
                // dithered bottom two rows; other seasons are shade 3 with autumn speckles just
                // under the crest and short grain dashes deeper down.
                if (winter) {
                    if (y == top) {
                        shade = 3;
                    } else if ((y < h - 2 || (x + y) % 2 != 0) && hash(x, y) % 37 != 0) {
                        shade = 1;
                    } else {
                        shade = 2;
                    }
                } else if ((weatherSnapshot.getSeason() != Season.AUTUMN || (y > top + 2 || top + 1 > y || hash(x, y) % 5 != 0))
                        && (y <= top + 2 || hash(x / 3, y) % 23 != 0 || x % 3 == 2)) {
                    shade = 3;
                } else {
                    shade = 2;
                }
                pixelCanvas.setCell(x, y, shade);
            }
            if (!winter) {
                int seed = hash(x, 7);
                int seasonOrdinal = weatherSnapshot.getSeason().ordinal();
                // Tuft density depends on season ordinal: one in 6 columns for ordinal 1, one in 3
                // for ordinal 2 and one in 11 otherwise, and even seeds make the tuft two cells
                // tall.
                if (seasonOrdinal != 1 ? seasonOrdinal != 2 ? seed % 11 == 0 : seed % 3 == 0 : seed % 6 == 0) {
                    pixelCanvas.setCell(x, top - 1, 3);
                    if (seed % 2 == 0) {
                        pixelCanvas.setCell(x, top - 2, 3);
                    }
                }
                // A summer flower sits on top of roughly one in 17 columns.
                if (weatherSnapshot.getSeason() == Season.SUMMER && seed % 17 == 0) {
                    int bloomY = top - 3;
                    pixelCanvas.setCell(x, bloomY, 1);
                    pixelCanvas.setCell(x - 1, bloomY, 2);
                    pixelCanvas.setCell(x + 1, bloomY, 2);
                    pixelCanvas.setCell(x, top - 4, 2);
                }
                if (weatherSnapshot.getSeason() == Season.SPRING && seed % 23 == 0) {
                    pixelCanvas.setCell(x, top - 1, 3);
                    pixelCanvas.setCell(x, top - 2, 3);
                    int budY = top - 3;
                    pixelCanvas.setCell(x, budY, 2);
                    pixelCanvas.setCell(x + 1, budY, 2);
                }
            }
        }
        // The large tree stands at 29% of the width, one row below the ground line.
        int bigTreeX = (int) (0.29F * canvasWidth);
        int bigTreeY = groundY(groundBase, bigTreeX) + 1;
        AppController.drawTree(pixelCanvas, mask, bigTreeX, bigTreeY, 25, winter, 0, 0.0F);

        // house
        String[] house = titleArt;
        // The house is centred on 60% of the width.
        int houseX = (int) (canvasWidth * 0.6F) - house[0].length() / 2;
        // The ground is sampled near the sprite's middle column, and the extra +2 sinks the bottom
        // row one row below that ground line.
        int houseY = groundY(groundBase, houseX + 12) + 2 - house.length;
        // The sprite is drawn with shade 3 at night and shade 1 by day.
        pixelCanvas.loadRows(house, houseX, houseY, night ? 3 : 1);
        if (winter) {
            // snow on the topmost solid cell of every column
            int length = house[0].length();
            // For each sprite column the row indices from the iterator are walked until one holds
            // a non-'.' cell there, and snow goes on that row; a column with no such row gets
            // none.
            for (int col = 0; col < length; col++) {
                Iterator iterator = ArraysKt.getIndices(house).iterator();
                IntProgressionIterator rows = (IntProgressionIterator) iterator;
                Object found;
                do {
                    if (!rows.hasNext()) {
                        found = null;
                        break;
                    }
                    found = rows.next();
                } while (house[((Number) found).intValue()].charAt(col) == '.');
                Integer row = (Integer) found;
                if (row != null) {
                    int rowIndex = row;
                    int px = houseX + col;
                    int py = houseY + rowIndex;
                    pixelCanvas.setCell(px, py - 1, 3);
                    pixelCanvas.setCell(px, py, 1);
                    // On rows 2 to 7 the snow drapes one more cell down when the cell below is
                    // '+'.
                    if (2 <= rowIndex && rowIndex < 8 && house[rowIndex + 1].charAt(col) == '+') {
                        pixelCanvas.setCell(px, py + 1, 1);
                    }
                }
            }
            // Icicles hang at fixed sprite columns below the eave row; even offsets get a second
            // cell.
            int[] icicles = {4, 8, 12, 17, 21};
            for (int n = 0; n < 5; n++) {
                int offset = icicles[n];
                int px = houseX + offset;
                pixelCanvas.setCell(px, houseY + 10, 1);
                if (offset % 2 == 0) {
                    pixelCanvas.setCell(px, houseY + 11, 1);
                }
            }
        }

        // chimney smoke puffs
        if (weatherSnapshot.hasSmoke()) {
            // Smoke starts at a fixed column inside the sprite, 17 cells from its left edge.
            int chimneyX = houseX + 17;
            for (int n = 0; n < 4; n++) {
                // Four puffs share one 3.2 second cycle, offset by a quarter each, so one leaves
                // the chimney every 0.8 seconds.
                float cycle = weatherSnapshot.getTimestamp() % 3200L / 3200.0F;
                float progress = (n / 4.0F + cycle) % 1.0F;
                float dir = weatherSnapshot.getWindDirection();
                // Sideways drift grows with the square of progress and with wind speed, so puffs
                // bend away more as they rise.
                float puffX = (weatherSnapshot.getWindSpeed() * 2.2F + 3.0F) * (progress * progress) * dir + chimneyX + progress;
                // The shared mask is cleared before each puff so only that puff's circle is drawn;
                // puffs rise 11 rows and grow from radius 0.8 to 2.4.
                mask.clear();
                mask.markCircle(puffX, houseY - 11 * progress, 1.6F * progress + 0.8F);
                // Puffs in their last quarter are drawn as a sparse checkerboard instead of an
                // outlined blob, so they look like they are fading.
                if (progress < 0.75F) {
                    outline(this, pixelCanvas, mask);
                } else {
                    for (int y = mask.getTop(), bottom = mask.getBottom(); y <= bottom; y++) {
                        for (int x = mask.getLeft(), right = mask.getRight(); x <= right; x++) {
                            if (mask.isSet(x, y) && (x + y) % 2 == 0) {
                                pixelCanvas.setCell(x, y, 2);
                            }
                        }
                    }
                }
            }
        }

        // temperature sign next to the house
        Integer temperature = weatherSnapshot.temperature;
        if (temperature != null) {
            int value = temperature.intValue();
            // Only '-' and the digits 0 to 9 can appear in text, which keeps the digitGlyphs index
            // in range.
            String text = (value < 0 ? "-" : "") + Math.abs(value);
            int textWidth = 0;
            // Digits take 4 columns and the minus 3, plus a 3-column margin, for example -12 gives
            // 3 + 4 + 4 + 3 = 14.
            for (int k = 0; k < text.length(); k++) {
                textWidth += text.charAt(k) == '-' ? 3 : 4;
            }
            textWidth += 3;
            int houseRight = house[0].length() + houseX;
            int signLeft = houseRight + 2;
            int postX = textWidth / 2 + signLeft;
            int signGround = groundY(groundBase, postX);
            int signTop = signGround - 14;
            int signRight = textWidth + signLeft;
            int signBottom = signGround - 5;
            // A dark frame is filled first, then a light inner panel one cell smaller on each
            // side, so the frame shows as a border.
            pixelCanvas.fillRect(signLeft, signTop, signRight, signBottom, 3);
            int innerLeft = houseRight + 3;
            int innerRight = signRight - 1;
            pixelCanvas.fillRect(innerLeft, signGround - 13, innerRight, signGround - 6, 1);
            int cursor = houseRight + 4;
            for (int k = 0; k < text.length(); k++) {
                int ch = text.charAt(k);
                if (ch == '-') {
                    pixelCanvas.fillRect(cursor, signGround - 10, cursor + 2, signGround - 9, 3);
                    cursor += 3;
                } else {
                    // Each glyph is drawn with its top 12 rows above the ground line, one row
                    // inside the panel.
                    String[] glyph = digitGlyphs[ch - '0'];
                    for (int gy = 0; gy < 5; gy++) {
                        for (int gx = 0; gx < 3; gx++) {
                            if (glyph[gy].charAt(gx) == '#') {
                                pixelCanvas.setCell(cursor + gx, signGround - 12 + gy, 3);
                            }
                        }
                    }
                    cursor += 4;
                }
            }
            pixelCanvas.fillRect(postX - 1, signBottom, postX + 1, signGround + 1, 3);
            // The sign's rectangle is recorded on the canvas in regions.
            pixelCanvas.regions.add(new int[]{signLeft, signTop, signRight, signBottom});
            // Winter adds a light snow band above the sign with dark end cells and a dark line
            // over the inner part.
            if (winter) {
                int snowY = signGround - 15;
                pixelCanvas.fillRect(signLeft, snowY, signRight, signTop, 1);
                pixelCanvas.setCell(signLeft, snowY, 3);
                pixelCanvas.setCell(signRight, snowY, 3);
                pixelCanvas.fillRect(innerLeft, signGround - 16, innerRight, snowY, 3);
            }
        }

        // snowman in winter, or a small one on cold spring and autumn days
        boolean chilly;
        if (!winter && (weatherSnapshot.getSeason() == Season.SPRING || weatherSnapshot.getSeason() == Season.AUTUMN)) {
            Integer temp = weatherSnapshot.temperature;
            // A missing temperature counts as 99, so spring or autumn is chilly only when a known
            // temperature is 5 or below.
            chilly = (temp != null ? temp.intValue() : 99) <= 5;
        } else {
            chilly = false;
        }
        if (winter || chilly) {
            int snowmanX = (int) (0.38F * canvasWidth);
            int snowmanY = groundY(groundBase, snowmanX + 6) + 1;
            long timestamp = weatherSnapshot.getTimestamp();
            int direction = weatherSnapshot.getWindDirection();
            painter.drawSnowman(pixelCanvas, mask, snowmanX, snowmanY, chilly, timestamp, direction);
        }

        // main tree
        int treeX = (int) (0.86F * canvasWidth);
        int treeGround = groundY(groundBase, treeX);
        int treeBase = treeGround + 1;
        float sway;
        // The tree sways only at wind speeds of 5 or more, by 0.01 to 0.09 radians per depth
        // level, signed by wind direction.
        if (weatherSnapshot.getWindSpeed() >= 5.0F) {
            float dir = weatherSnapshot.getWindDirection();
            sway = ((float) Math.sin(timeSec * 3.0) * 0.04F + 0.05F) * dir;
        } else {
            sway = 0.0F;
        }
        // The mask is cleared before the trunk is drawn, so the crown later starts from an empty
        // mask.
        mask.clear();
        ArrayList<int[]> tips = new ArrayList<>();
        float treeXF = treeX;
        // The trunk starts 17 cells long and straight up; drawBranch appends each end point of its
        // last level to tips.
        drawBranch(sway, pixelCanvas, tips, treeXF, treeBase, 0.0F, 17.0F, 0, 1);
        int seasonOrdinal = weatherSnapshot.getSeason().ordinal();
        // Foliage depends on season ordinal: blossoms for 1, a full crown for 2, sparse clusters
        // for 3 and bare branches otherwise.
        if (seasonOrdinal == 1) {
            // blossoms
            int n = 0;
            for (int[] tip : tips) {
                pixelCanvas.setCell(tip[0], tip[1] - 1, 2);
                pixelCanvas.setCell(tip[0] + 1, tip[1], 2);
                if (n % 2 == 0) {
                    pixelCanvas.setCell(tip[0] - 1, tip[1], 2);
                }
                if (n % 3 == 0) {
                    pixelCanvas.setCell(tip[0], tip[1] - 2, 1);
                }
                n++;
            }
        } else if (seasonOrdinal == 2) {
            // full crown
            mask.clear();
            int n = 0;
            for (int[] tip : tips) {
                mask.markCircle(tip[0], (float) tip[1] + 1, noise(n, 30) * 1.4F + 3.0F);
                n++;
            }
            // An extra circle of radius 5 is centred 5 rows below the highest tip (smallest y) to
            // fill the gap in the middle of the crown.
            if (!tips.isEmpty()) {
                Iterator<int[]> iterator = tips.iterator();
                if (!iterator.hasNext()) {
                    throw new NoSuchElementException();
                }
                int highest = iterator.next()[1];
                while (iterator.hasNext()) {
                    int y = iterator.next()[1];
                    if (highest > y) {
                        highest = y;
                    }
                }
                mask.markCircle(treeXF, highest + 5.0F, 5.0F);
            }
            for (int y = mask.getTop(), bottom = mask.getBottom(); y <= bottom; y++) {
                for (int x = mask.getLeft(), right = mask.getRight(); x <= right; x++) {
                    if (mask.isSet(x, y)) {
                        int above = y - 1;
                        // Cells with no set neighbour above or above-left are lit as the crown's
                        // top edge, plus about one in 7 cells by hash as highlights; the rest are
                        // dark.
                        pixelCanvas.setCell(x, y, !mask.isSet(x - 1, above) && !mask.isSet(x, above) || hash(x, y) % 7 == 0 ? 2 : 3);
                    }
                }
            }
        } else if (seasonOrdinal == 3) {
            // sparse leaf clusters
            int n = 0;
            for (int[] tip : tips) {
                // Only tips at even positions in the list get a cluster, each drawn with roughly
                // two thirds of its cells.
                if (n % 2 != 1) {
                    mask.clear();
                    mask.markCircle(tip[0], tip[1], 1.6F);
                    for (int y = mask.getTop(), bottom = mask.getBottom(); y <= bottom; y++) {
                        for (int x = mask.getLeft(), right = mask.getRight(); x <= right; x++) {
                            if (mask.isSet(x, y) && hash(x, y) % 3 != 0) {
                                pixelCanvas.setCell(x, y, 2);
                            }
                        }
                    }
                }
                n++;
            }
        }

        // falling leaves
        if (weatherSnapshot.getSeason() == Season.AUTUMN) {
            for (int n = 0; n < 7; n++) {
                // Seven leaves share a 5.2 second cycle, each offset by its own noise value so
                // they never fall together.
                float cycle = weatherSnapshot.getTimestamp() % 5200L / 5200.0F;
                float progress = (noise(n, 12) + cycle) % 1.0F;
                float drift = (noise(n, 13) - 0.5F) * 14;
                float along = weatherSnapshot.getWindDirection() * progress;
                float offsetX = (weatherSnapshot.getWindSpeed() * 3.0F + 4.0F) * along + drift;
                int leafX = MathKt.roundToInt((float) Math.sin(12 * progress + n) * 2 + offsetX) + treeX;
                // Leaves fall 26 rows from 23 rows above the tree's ground line, ending 3 rows
                // below it.
                int leafY = MathKt.roundToInt(progress * 26 + (treeGround - 23));
                // Each leaf is two cells, horizontal or vertical, switching every 300 ms with n
                // keeping the leaves out of step.
                if ((weatherSnapshot.getTimestamp() / 300 + n) % 2 == 0L) {
                    pixelCanvas.setCell(leafX, leafY, 2);
                    leafX++;
                } else {
                    pixelCanvas.setCell(leafX, leafY, 2);
                    leafY++;
                }
                pixelCanvas.setCell(leafX, leafY, 2);
            }
        }

        // fog: dither over everything, drifting banks, then merge the saved picture back
        if (weatherSnapshot.getCondition() == SkyCondition.FOG) {
            byte[] pixels = pixelCanvas.getCells();
            // Arrays.copyOf makes an independent copy of the snapshot, so it keeps the picture as
            // it was before the fog dithering and banks.
            byte[] saved = Arrays.copyOf(pixels, pixels.length);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < columns; x++) {
                    // The fog dither covers every other cell in a checkerboard, leaving the bottom
                    // two rows clear.
                    if ((x + y) % 2 == 0 && y < h - 2) {
                        pixelCanvas.setCell(x, y, 1);
                    }
                }
            }
            for (int n = 0; n < 5; n++) {
                // Bank widths cycle through 30%, 40% and 50% of the width, and each bank also uses
                // its width as the wrap margin so it can drift fully off screen.
                int bankWidth = (int) ((n % 3 * 0.1F + 0.3F) * canvasWidth);
                float nf = n;
                int center = wrapOffset(columns, timeSec, speed, weatherSnapshot, nf / 5.0F, nf * 0.1F + 0.6F, bankWidth);
                // Banks sit 16 rows apart, the lowest 16 rows above the horizon and the highest
                // 80.
                int bankY = horizonY - (5 - n) * 16;
                int half = bankWidth / 2;
                for (int x = center - half; x <= center + half; x++) {
                    if (x % 3 != 0) {
                        pixelCanvas.setCell(x, bankY, 2);
                    }
                }
            }
            // The pre-fog copy is handed back to the canvas through pasteRegions after the fog has
            // been drawn.
            pixelCanvas.pasteRegions(saved);
        }
    }
}
