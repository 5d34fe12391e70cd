/*
 * Draws one line of text that either fits and is drawn aligned, or is scrolled horizontally inside
 * a clipped box on each frame. Scrolling uses the uptime at which a text was first seen under a
 * key, kept in textCache as a Pair of text and start time, so every frame computes its offset
 * from the same start. A fitting text drops its cache entry, so it starts from the beginning if it
 * later overflows.
 */
package app.launcher;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

import format.PhoneUtilsKt;

import java.util.HashMap;
import java.util.Objects;

import kotlin.Pair;

public abstract class MarqueeText {
    /**
     * Set to true by every scrolling draw; nothing here resets it.
     */
    public static boolean marqueeActive;
    /**
     * Key to Pair(text, first-seen uptime ms); an entry whose text differs from the current one
     * is replaced with the current time.
     */
    public static final HashMap textCache = new HashMap();

    public static void drawMarquee(Canvas c, String key, String text, Paint p, float x, float y, float availWidth, float speedPxPerSec) {
        float textWidth = p.measureText(text);
        HashMap hashMap = textCache;
        if (textWidth <= availWidth) {
            Paint.Align savedAlign = p.getTextAlign();
            if (savedAlign == Paint.Align.CENTER) {
                // Alignment is applied by moving x within the available width, since the paint
                // draws relative to x.
                x += availWidth / 2;
            } else if (savedAlign == Paint.Align.RIGHT) {
                x += availWidth;
            }
            c.drawText(text, x, y, p);
            hashMap.remove(key);
            return;
        }
        long now = SystemClock.uptimeMillis();
        Pair cached = (Pair) hashMap.get(key);
        long textStart = now;
        if (cached != null) {
            if (!Objects.equals(cached.getFirst(), text)) {
                cached = null;
            }
            if (cached != null) {
                textStart = ((Number) cached.getSecond()).longValue();
            }
        }
        if (cached == null) {
            hashMap.put(key, new Pair(text, textStart));
        }
        float excess = textWidth - availWidth;
        // Scroll time is the overflow at the given speed, e.g. 100 px excess at 50 px/s gives 2000
        // ms; at least 1 ms so the cycle length stays positive.
        long scrollMs = (long) (excess / speedPxPerSec * 1000);
        long scrollDuration = PhoneUtilsKt.maxLong(scrollMs, 1L);
        // hold 2 s at the start, scroll, then hold 1.5 s at the end before restarting
        long readMs = 2000;
        long scrollEnd = readMs + scrollDuration;
        // The cycle is 2 s hold + scroll + 1.5 s hold; with 2000 ms scrolling it repeats every
        // 5500 ms.
        long elapsed = (now - textStart) % (scrollDuration + 3500);
        // Example with excess 100 and speed 50: elapsed 3000 gives (3000 - 2000) * 50 / 1000 = 50
        // px; from 4000 to 5499 it stays at 100.
        float offset = elapsed >= readMs ? (elapsed >= scrollEnd ? excess : ((float) (elapsed - readMs)) * speedPxPerSec / 1000.0f) : 0.0f;
        Paint.Align savedAlign2 = p.getTextAlign();
        // Offsets are measured from the left edge, so alignment is forced to LEFT and restored
        // after drawing.
        p.setTextAlign(Paint.Align.LEFT);
        c.save();
        // The clip spans the available width and from 1.4 text sizes above the baseline to 0.6
        // below.
        c.clipRect(x, y - (p.getTextSize() * 1.4f), x + availWidth, y + (p.getTextSize() * 0.6f));
        float drawX = x - Math.round(offset);
        c.drawText(text, drawX, y, p);
        c.restore();
        p.setTextAlign(savedAlign2);
        marqueeActive = true;
    }
}
