/*
 * Draws numeric strings as slanted seven-segment digits on a Canvas. A static map gives, for each
 * supported character, the segments a to g that are lit. drawDigits right-aligns the string at an
 * anchor using the same widths that textAdvance sums, then walks left to right. For each character
 * it draws all seven segments in the off colour, then the lit ones in the on colour. A comma or
 * period is drawn as a dot with a tail. The canvas is skewed for the slant and saved and restored
 * around the whole drawing.
 */
package app.actions;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.launcher.ThemePalette;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import java.util.Map;
import kotlin.Pair;

public abstract class SevenSegmentRenderer {
    // Character -> lit segments ("a".."g").
    public static final Object segmentMap;

    static {
        // Fifteen entries: the ten digits, ASCII and Unicode minus signs, and a few letters for
        // error text.
        Pair[] pairs = new Pair[15];
        pairs[0] = new Pair('0', "abcdef");
        pairs[1] = new Pair('1', "bc");
        pairs[2] = new Pair('2', "abged");
        pairs[3] = new Pair('3', "abgcd");
        pairs[4] = new Pair('4', "fgbc");
        pairs[5] = new Pair('5', "afgcd");
        pairs[6] = new Pair('6', "afgedc");
        pairs[7] = new Pair('7', "abc");
        pairs[8] = new Pair('8', "abcdefg");
        pairs[9] = new Pair('9', "abcdfg");
        pairs[10] = new Pair('-', "g");
        pairs[11] = new Pair('\u2212', "g");
        pairs[12] = new Pair('E', "adefg");
        pairs[13] = new Pair('r', "eg");
        pairs[14] = new Pair('o', "cdeg");
        segmentMap = MapsKt.mapOf(pairs);
    }

    /**
     * Returns the cell width as a multiple of size: 0.22 for a space, 0.42 for a comma or period,
     * 1.32 for anything else; for size 20 a digit advances 26.4 and a comma 8.4.
     */
    public static float charAdvance(char ch, float size) {
        float factor;
        if (ch == ' ') {
            factor = 0.22f;
        } else {
            factor = (ch == ',' || ch == '.') ? 0.42f : 1.32f;
        }
        return size * factor;
    }

    public static void drawDigits(Canvas c, String value, float cx, float cy, float h, int on, int off) {
        String segs;
        String local = "c";
        Intrinsics.checkNotNullParameter(c, local);
        // A digit is 1.8h tall and h wide, and the stroke is 20% of h but at least 2; for example
        // h=20 gives height 36, stroke 4 and gap 1.12.
        float digitHeight = 1.8f * h;
        float stroke = Math.max(2.0f, 0.2f * h);
        float gap = stroke * 0.28f;
        // The skew is applied about y=cy by translating there and back, so the baseline stays
        // fixed and points above it lean right by 0.08 per unit of height.
        c.save();
        c.translate(0.0f, cy);
        c.skew(-0.08f, 0.0f);
        c.translate(0.0f, -cy);
        // Right-aligned at cx, shifted to compensate for the skew.
        float x = cx - textAdvance(value, h) - 0.08f * digitHeight * 0.5f;
        Paint paint = ThemePalette.fillPaint;
        int len = value.length();
        for (int i = 0; i < len; i++) {
            char ch = value.charAt(i);
            float adv = charAdvance(ch, h);
            // The char is boxed to a Character key, and a null result means nothing is lit.
            String seg = (String) ((Map) segmentMap).get(ch);
            // y1: middle, y2: top, y3: baseline of the digit
            float y1;
            float y2;
            float y3;
            // A comma or period is a stroke-sized square ending on the baseline, plus a wider,
            // shorter tail below it, placed near the middle of its narrow cell.
            if (ch == ',' || ch == '.') {
                paint.setColor(on);
                float thickness = (adv - stroke) / 2.0f;
                float comma = x + thickness - (0.06f * h);
                c.drawRect(comma, cy - stroke, comma + stroke, cy, paint);
                c.drawRect(comma - (0.45f * stroke), cy, (0.55f * stroke) + comma, cy + (0.75f * stroke), paint);
            } else if (seg != null || Character.isLetterOrDigit(ch)) {
                // Centres the h-wide digit in its 1.32h cell; with h=20 the margin is 3.2 on each
                // side.
                float x1 = x + ((adv - h) / 2.0f);
                y2 = cy - digitHeight;
                y1 = y2 + (digitHeight / 2.0f);
                y3 = cy;
                // First pass draws every segment in the "off" colour, second pass the lit ones.
                for (int pass = 0; pass < 2; pass++) {
                    if (pass == 0) {
                        segs = "abcdefg";
                    } else if (seg == null) {
                        segs = "";
                    } else {
                        segs = seg;
                    }
                    paint.setColor(pass == 0 ? off : on);
                    int segLen = segs.length();
                    for (int s = 0; s < segLen; s++) {
                        float left;
                        float top;
                        float right;
                        float bottom;
                        switch (segs.charAt(s)) {
                            // Horizontal segments are shortened by stroke plus gap at each end so
                            // they do not touch the vertical ones, and vertical segments are inset
                            // by gap at top and bottom.
                            case 97: // 'a'
                                left = x1 + stroke + gap;
                                top = y2;
                                right = (x1 + h) - stroke - gap;
                                bottom = y2 + stroke;
                                break;
                            case 98: // 'b'
                                left = (x1 + h) - stroke;
                                top = y2 + gap;
                                right = x1 + h;
                                bottom = y1 - gap;
                                break;
                            case 99: // 'c'
                                left = (x1 + h) - stroke;
                                top = y1 + gap;
                                right = x1 + h;
                                bottom = y3 - gap;
                                break;
                            case 100: // 'd'
                                left = x1 + stroke + gap;
                                top = y3 - stroke;
                                right = (x1 + h) - stroke - gap;
                                bottom = y3;
                                break;
                            case 101: // 'e'
                                left = x1;
                                top = y1 + gap;
                                right = x1 + stroke;
                                bottom = y3 - gap;
                                break;
                            case 102: // 'f'
                                left = x1;
                                top = y2 + gap;
                                right = x1 + stroke;
                                bottom = y1 - gap;
                                break;
                            // The middle segment is centred on y1, half a stroke above and half
                            // below.
                            case 103: // 'g'
                                left = x1 + stroke + gap;
                                top = y1 - (stroke / 2.0f);
                                right = (x1 + h) - stroke - gap;
                                bottom = y1 + (stroke / 2.0f);
                                break;
                            default:
                                continue;
                        }
                        c.drawRect(left, top, right, bottom, paint);
                    }
                }
            }
            // Every character advances x, including those that draw nothing.
            x += adv;
        }
        // Undoes the skew and translations applied after save().
        c.restore();
    }

    /**
     * Sums charAdvance over the string, so it matches drawDigits' own stepping exactly, which
     * keeps the right alignment correct.
     */
    public static float textAdvance(String str, float h) {
        Intrinsics.checkNotNullParameter(str, "s");
        float sum = 0.0f;
        for (int i = 0; i < str.length(); i++) {
            sum += charAdvance(str.charAt(i), h);
        }
        return sum;
    }
}
