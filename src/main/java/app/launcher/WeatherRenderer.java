/*
 * Draws one animated weather frame into a CellGrid of small integer shade indices, with the
 * reading's timestamp as the only clock used in this file. renderWeather works in a fixed order: a
 * dithered sky fill with scrolling cloud bands, or separate clouds for FEW and PARTLY, then
 * temperature-driven streaks, then rain, drizzle, snow, lightning and fog. Background passes go
 * through setCellIfFree, while precipitation, lightning and fog mostly call setCell. The reading's
 * code acts as a direction multiplier everywhere, so values other than 1 and -1 also scale speeds
 * and offsets.
 */
package app.launcher;

import kotlin.Pair;

import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

public abstract class WeatherRenderer {

    /**
     * Scratch grid for drawing one cloud at a time. It is reallocated only when the target's width
     * or height changes, and it is cleared before each use.
     */
    public static CellGrid sharedBuffer;

    /**
     * Nine (dx, dy) cell offsets drawn at the head of each streak. dx is multiplied by direction
     * so the shape mirrors, and dy runs from 0 to -4, so the shape sits on and above the streak
     * row.
     */
    public static final List cloudOffsets;

    static {
        cloudOffsets = CollectionsKt.listOf(new Pair[]{
                new Pair(1, 0), new Pair(2, -1), new Pair(3, -2), new Pair(3, -3),
                new Pair(2, -4), new Pair(1, -4), new Pair(0, -3), new Pair(0, -2),
                new Pair(1, -2)
        });
    }

    /**
     * gadgetH is separate from p.height: it bounds the lightning bolt's lowest row and anchors the
     * fog strip rows.
     */
    public static void renderWeather(CellGrid p, DirtyMask dirtyMask, WeatherReading f, int gadgetH) {
        Intrinsics.checkNotNullParameter(p, "p");
        Intrinsics.checkNotNullParameter(f, "f");
        long timestamp = f.timestamp;
        // Milliseconds within an 86,400,000 ms day, converted to seconds. Every motion below is
        // systemTime times a speed, so all positions jump back each time the timestamp crosses a
        // day boundary.
        float systemTime = timestamp % 86400000L / 1000.0F;
        float temperature = f.temperature;
        // Temperature doubles as a speed here, for example 4 gives 0.25*4+0.3 = 1.3.
        float driftSpeed = temperature * 0.25F + 0.3F;
        SkyCondition overcast = SkyCondition.OVERCAST;
        SkyCondition skyCondition = f.sky;
        int[] bayer4 = AppController.BAYER4;
        SkyCondition drizzle = SkyCondition.DRIZZLE;
        SkyCondition snow = SkyCondition.SNOW;
        SkyCondition rain = SkyCondition.RAIN;
        SkyCondition storm = SkyCondition.STORM;
        SkyCondition sleet = SkyCondition.SLEET;
        int w = p.width;
        int direction = f.code;
        int h = p.height;
        float heightF = h;
        // Only these conditions get the sky fill and bands; the else branch handles FEW and PARTLY
        // only, so any other condition draws no sky.
        if (skyCondition == overcast || skyCondition == rain || skyCondition == snow || skyCondition == sleet || skyCondition == storm || skyCondition == drizzle) {
            // Dithered sky fill that darkens towards the bottom
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (p.isFree(x, y)) {
                        // Ordered-dither threshold: a table value v becomes (v+0.5)/16, so v=5
                        // gives 0.34375.
                        float threshold = (bayer4[(y & 3) * 4 + (x & 3)] + 0.5F) / 16.0F;
                        float level = RangesKt.coerceIn(y * 0.0002F + 0.05F, 0.0F, 1.0F) * 2;
                        int depth = 2;
                        // When level is below 1 the cell gets 1 or 2 (2 only when level exceeds
                        // the threshold); otherwise it gets 2 or 3, comparing level-1 against the
                        // threshold.
                        if (level < 1.0F) {
                            if (!(level > threshold)) {
                                depth = 1;
                            }
                        } else {
                            if (level - 1.0F > threshold) {
                                depth = 3;
                            }
                        }
                        p.setCellIfFree(x, y, depth);
                    }
                }
            }
            // Back band at 5% of height, 6 rows tall, period 36, moving at half the shift. The
            // switch below may add a faster band in front of it.
            float shift = systemTime * driftSpeed;
            drawCloudLayer(p, (int) (0.05F * heightF), 6.0F, 36, shift * 0.5F * direction, 2, 3);
            // Ordinals 6 and 9 add a band at 10% height, 5 rows tall, period 26, at 0.9x the
            // shift; ordinals 5 and 7 add one at 9%, 4 rows tall, period 30, at 0.8x; other
            // ordinals add none.
            switch (skyCondition.ordinal()) {
                case 9:
                    drawCloudLayer(p, (int) (heightF * 0.1F), 5.0F, 26, shift * 0.9F * direction, 3, 2);
                    break;
                case 7:
                    drawCloudLayer(p, (int) (heightF * 0.09F), 4.0F, 30, shift * 0.8F * direction, 3, 2);
                    break;
                case 6:
                    drawCloudLayer(p, (int) (heightF * 0.1F), 5.0F, 26, shift * 0.9F * direction, 3, 2);
                    break;
                case 5:
                    drawCloudLayer(p, (int) (heightF * 0.09F), 4.0F, 30, shift * 0.8F * direction, 3, 2);
                    break;
            }
        } else {
            if (skyCondition == SkyCondition.FEW || skyCondition == SkyCondition.PARTLY) {
                int[] substR = {13, 10, 8};
                float[] substA = new float[]{0.22F, 0.6F, 0.29F};
                int count = skyCondition == SkyCondition.FEW ? 1 : 3;
                for (int cloud = 0; cloud < count; cloud++) {
                    int dr = substR[cloud];
                    float layer = cloud;
                    int center = AppController.cloudX(w, 0.37F * layer + 0.15F, systemTime, (layer * 0.2F + 0.7F) * driftSpeed * direction, dr + 4);
                    int topH = (int) (h * substA[cloud]);
                    int substI = cloud + 200;
                    CellGrid buf = sharedBuffer;
                    if (buf == null || buf.width != w || buf.height != h) {
                        buf = new CellGrid(w, h);
                        sharedBuffer = buf;
                    }
                    // Clearing is required because the copy below treats every nonzero cell as
                    // cloud.
                    buf.clear();
                    // The copy loop reads dirtyMask after this call, so it depends on drawCloud
                    // leaving the bounds of what it drew there.
                    AppController.drawCloud(buf, dirtyMask, center, topH, dr, substI);
                    // Copy the cloud's dirty area (plus a one-cell margin) onto the grid
                    for (int y3 = Math.max(0, dirtyMask.dirtyTop - 1); y3 <= Math.min(h - 1, dirtyMask.dirtyBottom + 1); y3++) {
                        for (int x2 = Math.max(0, dirtyMask.dirtyLeft - 1); x2 <= Math.min(w - 1, dirtyMask.dirtyRight + 1); x2++) {
                            int cell = buf.cellAt(x2, y3);
                            if (cell != 0) {
                                p.setCellIfFree(x2, y3, cell);
                            }
                        }
                    }
                }
            }
        }
        // Streak count steps with temperature: none below 2, one below 5, two below 9, otherwise
        // three. For example, 6 gives two streaks, at 25% and 58% of height.
        int backLayers = temperature < 2.0F ? 0 : temperature < 5.0F ? 1 : temperature < 9.0F ? 2 : 3;
        float[] substP = new float[]{0.25F, 0.58F, 0.66F};
        for (int layer = 0; layer < backLayers; layer++) {
            int trainW = (int) (w * 0.22F);
            int e = trainW * 3;
            int cycle = w + e;
            // Streaks travel a loop of the width plus three streak lengths, at (4t+14) cells per
            // second, spaced cycle/backLayers apart. With w=200, trainW=44 and cycle=332, so with
            // three layers, layer 1 starts about 110.7 cells ahead.
            int trainX = (int) (((float) (layer * cycle) / backLayers + (4.0F * temperature + 14.0F) * systemTime) % cycle) - trainW;
            if (direction <= 0) {
                trainX = w - trainX;
            }
            int trainY = (int) (h * substP[layer]);
            for (int dx = 0; dx <= trainW; dx++) {
                // The tail thins out. Beyond half its length, multiples of 3 are skipped; beyond
                // e/4, even cells are skipped as well. With trainW=44, cells 23 to 33 drop only
                // multiples of 3, and past 33 only odd non-multiples of 3 remain.
                if ((dx <= trainW / 2 || dx % 3 != 0) && (dx <= e / 4 || dx % 2 != 0)) {
                    // The tail extends behind the head, on the side opposite to direction.
                    int xx = trainX - direction * dx;
                    p.setCellIfFree(xx, MathKt.roundToInt(Math.sin((layer * 20 + xx) * 0.16) * 1.2) + trainY, 2);
                }
            }
            // This is the same wave used for the tail, evaluated at trainX, so the head shape
            // rides on the streak.
            int y4 = MathKt.roundToInt(Math.sin((layer * 20 + trainX) * 0.16) * 1.2);
            for (Object obj : cloudOffsets) {
                p.setCellIfFree(trainX + (((Number) ((Pair) obj).getFirst()).intValue() * direction), (((Number) ((Pair) obj).getSecond()).intValue() + trainY) + y4, 2);
            }
        }
        int windTop = (int) (0.12F * heightF);
        int windSpan = h - windTop;
        // Fall slant per row is min(0.7, 0.06t+0.1) times direction: t=5 gives 0.4, and t of 10 or
        // more hits the cap.
        float windSlant = Math.min(0.7F, 0.06F * temperature + 0.1F) * direction;
        if (skyCondition == rain || skyCondition == storm) {
            for (int idx = 0; idx < 90; idx++) {
                // horizontalOffset returns a row here. Each drop falls 52 rows per second from its
                // own start row and wraps within windSpan below windTop.
                int y5 = horizontalOffset(windTop, windSpan, systemTime, idx, 52.0F);
                // Pseudo-random horizontal position derived from the drop index
                int dropX = (int) ((y5 - windTop) * windSlant
                        + ((idx * 7919 + 314187 ^ 0x5bd1e995) * 1103515245 + 12345 >>> 8 & 0xffff) / 65535.0F * w);
                int tail;
                // Only a strong slant gives a sloped tail; otherwise the tail cells sit straight
                // above the drop.
                if (Math.abs(windSlant) > 0.3F) {
                    tail = direction;
                } else {
                    tail = 0;
                }
                p.setCell(dropX, y5, 3);
                p.setCell(dropX - tail, y5 - 1, 3);
                // Every third drop is drawn three cells long instead of two.
                if (idx % 3 == 0) {
                    p.setCell(dropX - tail * 2, y5 - 2, 3);
                }
            }
        }
        if (skyCondition == drizzle || skyCondition == sleet) {
            // Drops here are single cells falling 32 rows per second: 60 for drizzle and 34 for
            // sleet.
            int dropCount = skyCondition == sleet ? 34 : 60;
            for (int idx = 0; idx < dropCount; idx++) {
                int y6 = horizontalOffset(windTop, windSpan, systemTime, idx, 32.0F);
                p.setCell((int) ((y6 - windTop) * windSlant
                        + ((idx * 7919 + 314187 ^ 0x5bd1e995) * 1103515245 + 12345 >>> 8 & 0xffff) / 65535.0F * w), y6, 3);
            }
        }
        if (skyCondition == snow || skyCondition == sleet) {
            // Sleet reaches both this branch and the drizzle branch, so it shows 34 drops and 30
            // flakes.
            int flakes = skyCondition == sleet ? 30 : 70;
            AppController.drawSnow(p, flakes, windTop, h, systemTime, f.timestamp, windSlant);
        }
        if (skyCondition == storm) {
            long period = 4700;
            // Lightning flashes for the first 200 ms of every period
            if (timestamp % period < 200L) {
                // The bolt's x comes from a hash of the period number, so it stays fixed through
                // one flash and moves between flashes. Scaling the fraction by 0.5 and adding 0.25
                // keeps it within the middle half of the width.
                int boltX = (int) (((((int) (timestamp / period) * 7919 + 523645 ^ 0x5bd1e995) * 1103515245 + 12345 >>> 8 & 0xffff)
                        / 65535.0F * 0.5F + 0.25F) * w);
                for (int y7 = (int) (0.14F * heightF); y7 < gadgetH; y7 += 3) {
                    int step = 2;
                    // Zigzag: segments where y7/3 is even step right by 2, and odd ones step left
                    // by 1, so the bolt drifts one cell right every six rows.
                    if (y7 / 3 % 2 != 0) {
                        step = -1;
                    }
                    int nextX = boltX + step;
                    int nextY = y7 + 3;
                    p.drawLine(boltX, y7, nextX, nextY, 3);
                    // The second line, one cell to the right, doubles the stroke width.
                    p.drawLine(boltX + 1, y7, nextX + 1, nextY, 3);
                    boltX = nextX;
                }
            }
        }
        if (skyCondition == SkyCondition.FOG) {
            float fogTop = heightF * 0.2F;
            for (int y8 = (int) fogTop; y8 < h; y8++) {
                // The fade argument is 0 at 20% of height and reaches 1 at 70% of height.
                float fade = RangesKt.coerceIn((y8 - fogTop) / (heightF * 0.5F), 0.0F, 1.0F);
                for (int x = 0; x < w; x++) {
                    float threshold = (bayer4[(y8 & 3) * 4 + (x & 3)] + 0.5F) / 16.0F;
                    float level = RangesKt.coerceIn(1 - fade * 0.6F, 0.0F, 1.0F) * 2;
                    // Only checkerboard cells are candidates. Each is drawn when level is below 1
                    // or when level-1 does not exceed the dither threshold.
                    if ((level < 1.0F || !(level - 1.0F > threshold)) && (x + y8) % 2 == 0) {
                        p.setCell(x, y8, 1);
                    }
                }
            }
            for (int strip = 0; strip < 6; strip++) {
                // Strip widths cycle through 30%, 40% and 50% of the width.
                int stripW = (int) ((strip % 3 * 0.1F + 0.3F) * w);
                float stripIndex = strip;
                float span = stripW * 2 + w;
                // The double modulo keeps the position in [0, span) even when direction makes the
                // product negative; strips start span/6 apart.
                int stripX = (int) ((((stripIndex * 0.1F + 0.6F) * driftSpeed * direction * systemTime + stripIndex / 6.0F * span) % span + span) % span) - stripW;
                // Strips 0 to 5 sit 84, 70, 56, 42, 28 and 14 rows above gadgetH.
                int stripY = gadgetH - (6 - strip) * 14;
                int half = stripW / 2;
                for (int sx = stripX - half; sx <= stripX + half; sx++) {
                    if (sx % 3 != 0) {
                        p.setCell(sx, stripY, 2);
                    }
                }
            }
        }
    }

    /**
     * Gives each idx a fixed start offset, from a hash of idx scaled into [0, windSpan], then
     * advances it speed cells per second, wraps modulo windSpan and adds windTop.
     */
    public static final int horizontalOffset(int windTop, int windSpan, float systemTime, int idx, float speed) {
        float span = windSpan;
        return windTop + (int) ((systemTime * speed
                + ((0x5bd1e995 ^ 4 * 104729 + idx * 7919) * 1103515245 + 12345 >>> 8 & 0xffff) / 65535.0F * span) % span);
    }

    public static void drawCloudLayer(CellGrid canvas, int topY, float height, int period, float shift, int fillIndex, int edgeIndex) {
        // Brings the shift into [0, period) even when shift is negative.
        float shiftModulo = ((shift % period) + period) % period;
        int width = canvas.width;
        for (int x = 0; x < width; x++) {
            // Position within the current bump, from -1 to 1
            float phase = ((x - shiftModulo) % period + period) % period / period * 2 - 1;
            // Semicircle profile: sqrt(1-phase²) is 1 at mid-bump and 0 at the seams. With height
            // 6, a column reaches about topY+6 in the middle and topY at the seams.
            int top = MathKt.roundToInt((float) Math.sqrt(Math.max(0.0F, 1 - phase * phase)) * height) + topY;
            for (int y = 0; y < top; y++) {
                // The bottom two rows of each column use edgeIndex on a checkerboard pattern.
                boolean edge = y >= top - 2 && (x + y) % 2 == 0;
                canvas.setCellIfFree(x, y, edge ? edgeIndex : fillIndex);
            }
            canvas.setCellIfFree(x, top, 3);
        }
    }
}
