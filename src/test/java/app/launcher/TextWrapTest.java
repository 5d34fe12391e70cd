/*
 * Word wrapping (SceneRenderer.wrapText) and the line offsets the editor moves by (wrapLines) agree.
 */
package app.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextWrapTest {
    @Test
    public void wordsMoveWholeLongWordsAreCutAndOffsetsMatchTheLines() {
        // At width 9, "Позвоните" (9 letters) fills a line exactly. "мне завтра" is 10 characters,
        // so it breaks at the space.
        assertEquals(List.of("Позвоните", "мне", "завтра"), SceneRenderer.wrapText(9, "Позвоните мне завтра"));
        // "Абвгдежзийклм" has 13 letters, which is more than 10 and leaves no space to break at.
        // It is cut after 10 letters, and the remaining "клм" joins " да" on the next line.
        assertEquals(List.of("Абвгдежзий", "клм да"), SceneRenderer.wrapText(10, "Абвгдежзийклм да"));
        // Each newline forces a break, and "\n\n" gives an empty line between the two.
        assertEquals(List.of("раз", "", "два три"), SceneRenderer.wrapText(10, "раз\n\nдва три"));
        // The texts include double spaces, an empty string and a trailing newline; each is checked
        // at every width from 1 to 12.
        String[] texts = {"Позвоните мне завтра после обеда", "Абвгдежзийклмнопрстуф и ещё", "раз\n\nдва три четыре пять", "a  b  c  d  e  f", "", "конец\n"};
        for (String t : texts) {
            for (int n = 1; n <= 12; n++) {
                List<String> lines = SceneRenderer.wrapText(n, t);
                int[] starts = SceneRenderer.wrapLines(n, t);
                assertEquals(t + "/" + n, lines.size(), starts.length);
                for (int i = 0; i < starts.length; i++) {
                    // Each line must appear in the text at its own start offset.
                    assertTrue(t + "/" + n + "/" + i, t.startsWith(lines.get(i), starts[i]));
                    assertTrue(lines.get(i).length() <= n);
                    // Starts may jump past the previous line's end, over the spaces or newlines
                    // dropped at the break, but they never overlap.
                    if (i > 0) assertTrue(starts[i] >= starts[i - 1] + lines.get(i - 1).length());
                }
            }
        }
    }

    @Test
    public void cursorMovesToTheSameColumnOfTheNeighbouringLine() {
        T9Input in = new T9Input("Позвоните мне завтра", false, new android.content.ContextWrapper(null), 1000);
        int[] starts = SceneRenderer.wrapLines(9, in.getText());
        // The line starts are 0, 10 and 14: "Позвоните" takes offsets 0–8, "мне" 10–12 and
        // "завтра" 14–19, with the spaces between them skipped.
        assertArrayEquals(new int[]{0, 10, 14}, starts);
        in.cursor = 2;
        in.moveCursorToSegment(starts, 1);
        assertEquals(12, in.cursor);
        in.moveCursorToSegment(starts, 1);
        assertEquals(16, in.cursor);
        in.moveCursorToSegment(starts, 1);
        // Moving down again reaches column 2 of the last line, 14 + 2 = 16. Moving down from the
        // last line goes to the end of the text, 20.
        assertEquals(20, in.cursor);
        in.moveCursorToSegment(starts, -1);
        assertEquals(13, in.cursor);
    }
}
