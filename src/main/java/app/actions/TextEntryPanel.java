/*
 * Full-screen text editor driven by keypad keys. Digit and symbol presses go to a T9Input, which
 * owns the text, cursor and composing word, while this panel handles navigation, delete and soft
 * keys and draws the result. Each draw wraps the text into lines, stores their start offsets in
 * wordOffsets and scrolls so the cursor line stays visible; horizontal cursor moves then reuse
 * those offsets. Finishing commits any composing word and passes the text to doneListener. When T9
 * finds no word, confirming instead opens a nested panel with T9 off, so the word can be typed by
 * hand.
 */
package app.actions;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.telephony.SmsMessage;

import app.Strings;
import app.launcher.BaseKeyHandler;
import app.launcher.DeferredAction;
import app.launcher.KeyCode;
import app.launcher.SceneRenderer;
import app.launcher.T9Input;
import app.launcher.TextMetrics;
import app.launcher.ThemePalette;
import kotlin.ranges.RangesKt;
import com.belnovio.launcher.MainActivity;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

import java.util.List;

public class TextEntryPanel extends BaseKeyHandler {
    public final String title;
    public final String doneLabel;
    public final Function1 doneListener;
    public final boolean showCounter;
    /**
     * Holds all editable state; isKeyConsumed clears the text by resetting seven of its fields one
     * by one rather than through a method, so that reset has to stay in step with T9Input.
     */
    public final T9Input textState;
    /**
     * Start index of each wrapped line from the last draw; it is empty until the first draw, so
     * horizontal moves before any draw see no lines.
     */
    public int[] wordOffsets;
    /**
     * Index of the first visible wrapped line, kept between draws so the view only scrolls when
     * the cursor leaves the window.
     */
    public int scrollOffset;
    /**
     * Gates the cursor bar in draw; every key press sets it back to true.
     */
    public boolean showHighlight = true;

    public final TickRunnable scrollTask = new TickRunnable(3, this, host);

    public TextEntryPanel(MainActivity host, String title, String initial, boolean allowNumbers, 
                        boolean counter, String doneLabelContext, Function1 onDone, int defaultMask) {
        super(host);
        // Each set bit of defaultMask replaces one argument with a fixed default: 4 empties the
        // initial text, 8 forbids numbers, 16 hides the counter, 32 sets the done label to "ОК"
        // and 64 drops the listener. For example, mask 24 turns off both numbers and the counter.
        if ((defaultMask & 4) != 0) initial = "";
        if ((defaultMask & 8) != 0) allowNumbers = false;
        if ((defaultMask & 16) != 0) counter = false;
        if ((defaultMask & 32) != 0) doneLabelContext = "ОК";
        if ((defaultMask & 64) != 0) onDone = null;

        this.title = title;
        this.showCounter = counter;
        this.doneLabel = doneLabelContext;
        this.doneListener = onDone;

        this.textState = new T9Input(initial, allowNumbers, host, 1000);
        this.wordOffsets = new int[0];
    }

    @Override
    public void onAction() {
        // The composing word is committed first so the listener receives it as part of the text;
        // with no listener this only commits.
        textState.commitComposing();
        if (doneListener != null) {
            doneListener.invoke(textState.getText());
        }
    }

    @Override
    public String getHeaderTitle() {
        return title;
    }

    @Override
    public String getActionLabel() {
        // While T9 has no match, the done key opens the manual-entry panel (see onKey), so its
        // label changes to match.
        return textState.noMatch ? "Пишите" : doneLabel;
    }

    @Override
    public final String getBackLabel() {
        // Matches the delete key in onKey: on empty text it leaves the screen, otherwise it erases
        // one character.
        return textState.getText().length() == 0 ? "Назад" : "Стереть";
    }

    @Override
    public final String getHeaderLeft() {
        String hint = textState.getKeyHint();
        // A trailing question mark flags that the typed key sequence has no dictionary word.
        return hint + (textState.noMatch ? " ?" : "");
    }

    @Override
    public final String getStatus() {
        if (!showCounter) return null;

        String text = textState.getText();
        // Empty text skips the calculation and shows a fixed 160/1.
        if (text.length() == 0) return "160/1";

        // Index 2 of the result is the code units left in the current SMS part and index 0 is the
        // number of parts, so the status reads remaining/parts.
        int[] counts = SmsMessage.calculateLength(text, false);
        return counts[2] + "/" + counts[0];
    }

    @Override
    public final void onClose() {
        // Cancels any pending scrollTask; it is posted again only from onResume.
        host.handler.removeCallbacks(scrollTask);
    }

    @Override
    public final void onHide() {
        host.handler.removeCallbacks(scrollTask);
    }

    @Override
    public final void onResume() {
        host.handler.removeCallbacks(scrollTask);
        // Removing first keeps at most one scrollTask queued even when onResume runs repeatedly;
        // the task starts 500 ms later.
        host.handler.postDelayed(scrollTask, 500);
    }

    @Override
    public final boolean isKeyHandled(KeyCode key) {
        // Keypad keys plus SOFT_R and CLEAR; the last two are acted on in isKeyConsumed.
        return key.isDigit() || key == KeyCode.STAR || key == KeyCode.POUND || 
               key == KeyCode.SOFT_R || key == KeyCode.CLEAR;
    }

    @Override
    public boolean onKey(KeyCode code, boolean isLongPress) {
        // Any key press makes the cursor bar visible again before the key is handled.
        showHighlight = true;

        switch (code.ordinal()) {
            case 0: 
            case 2:
                // Long presses of the confirm keys do nothing but still count as handled.
                if (isLongPress) return true;
                if (textState.noMatch) {
                    // Mask 24 sets bits 8 and 16, forcing numbers and the counter off;
                    // WordSubmitHandler receives the hand-typed word for this panel.
                    TextEntryPanel subPanel = new TextEntryPanel(host, "Пишите:", "", false, false, "ОК",
                            new WordSubmitHandler(this, 0), 24);
                    // The nested panel enters text letter by letter, since it is the dictionary
                    // lookup that failed here.
                    subPanel.textState.t9Enabled = false;
                    host.openScreen(subPanel);
                } else {
                    onAction();
                }
                return true;

            case 3:
                moveCursorHorizontal(-1);
                return true;

            case 4:
                moveCursorHorizontal(1);
                return true;

            case 8:
                host.resetToIdle();
                return true;

            case 1:
            case 9:
                // On empty text a short press closes the screen and a long press does nothing;
                // otherwise one character is deleted.
                if (textState.getText().length() == 0) {
                    if (!isLongPress) host.popScreen();
                } else {
                    textState.deleteBackward();
                }
                refresh();
                return true;

            default:
                // Long presses of digit, star and pound are claimed here without action so they do
                // not also enter text; other keys fall through to handleKey.
                if (isLongPress) {
                    if (code.isDigit() || code == KeyCode.STAR || code == KeyCode.POUND) {
                        return true;
                    }
                }

                // handleKey receives false on this path, and refresh runs only when it reports the
                // key as used.
                boolean handled = textState.handleKey(code, false, new DeferredAction(8, this));
                if (handled) refresh();
                return handled;
        }
    }
    @Override
    public final boolean isKeyConsumed(KeyCode code) {
        // On empty text these keys close the screen; otherwise they wipe the key sequence,
        // composing word, candidates, text and cursor by hand and set candidateIndex back to -1.
        if (code == KeyCode.SOFT_R || code == KeyCode.CLEAR) {
            if (textState.getText().length() == 0) {
                host.popScreen();
            } else {
                textState.composing.setLength(0);
                textState.composingLength = 0;
                textState.candidates = EmptyList.INSTANCE;
                textState.noMatch = false;
                textState.text.setLength(0);
                textState.cursor = 0;
                textState.candidateIndex = -1;
            }
            refresh();
            return true;
        }

        // Other keys reach handleKey with true, the counterpart of the false passed from onKey.
        boolean handled = textState.handleKey(code, true, new CalcMemoryClear(1));
        if (handled) {
            // After a key with ordinal 20 or 21 is handled, a short toast reports the new language
            // or T9 dictionary state, read back from textState.
            switch (code.ordinal()) {
                case 20:
                    String langStatus = "ru".equals(textState.language) 
                        ? "Язык: Русский" : "Language: English";
                    MainActivity.showToast(host, langStatus, 900, 4);
                    break;
                case 21:
                    String dictStatus = textState.t9Enabled ? "Словарь T9 вкл." : "Словарь T9 выкл.";
                    MainActivity.showToast(host, dictStatus, 900, 4);
                    break;
            }
            refresh();
        }
        return handled;
    }

    @Override
    public final void draw(Canvas canvas, RectF bounds, TextMetrics metrics) {
        Paint paint = metrics.textPaint;
        String currentText = textState.getText();
        // The per-line character budget comes from the inner width after padding on both sides;
        // wrapLines turns that budget into line start offsets.
        float maxWidth = bounds.width() - metrics.padding * 2;
        int charLimit = TextMetrics.getCharsPerWidth(maxWidth, paint);
        wordOffsets = SceneRenderer.wrapLines(charLimit, currentText);

        int cursorPosition = textState.cursor;
        int cursorLine = wordOffsets.length - 1;

        for (int i = 0, limit = wordOffsets.length; i < limit; ++i) {
            if (i + 1 < wordOffsets.length && cursorPosition < wordOffsets[i + 1]) {
                cursorLine = i;
                break;
            }
        }

        float lineHeight = metrics.titleTextSize;
        // At least one line counts as visible even when the bounds are shorter than a line.
        int visibleLines = Math.max(1, (int)(bounds.height() / lineHeight));

        if (cursorLine < scrollOffset) {
            scrollOffset = cursorLine;
        }

        if (cursorLine >= scrollOffset + visibleLines) {
            scrollOffset = cursorLine - visibleLines + 1;
        }

        IntRange activeWordRange;
        // Only a composing word is highlighted; otherwise IntRange.EMPTY is used, the range is empty and
        // every line is drawn plainly.
        if (textState.isComposing()) {
            int start = textState.wordStart;
            activeWordRange = RangesKt.until(start, start + textState.composingLength);
        } else {
            activeWordRange = IntRange.Companion.getEMPTY();
        }

        int endLine = Math.min(wordOffsets.length, scrollOffset + visibleLines);

        for (int i = scrollOffset; i < endLine; ++i) {
            int segmentStart = wordOffsets[i];
            int nextIndex = i + 1;
            int segmentEnd = nextIndex < wordOffsets.length ? wordOffsets[nextIndex] : currentText.length();

            String line = currentText.substring(segmentStart, segmentEnd);
            line = StringsKt.trimEnd(line, new char[]{'\n'});

            float lineTop = bounds.top + (i - scrollOffset) * lineHeight;
            float textY = lineTop + (metrics.smallTextSize + lineHeight) / 2.0F;
            float lineLeft = bounds.left + metrics.padding;

            if (!activeWordRange.isEmpty()) {
                // The range is clipped to this line, and 1 is added to its last index to form the end. A range
                // first=12, last=14 on a line starting at 10 with 8 chars gives columns 2 to 5.
                int hlStart = Math.max(activeWordRange.getFirst(), segmentStart);
                int hlEnd = Math.min(activeWordRange.getLast() + 1, line.length() + segmentStart);

                if (hlStart < hlEnd) {
                    Paint fill = ThemePalette.fillPaint;
                    fill.setColor(ThemePalette.textColor);

                    // Highlight edges use a fixed charWidth per character, while the cursor bar
                    // below uses measured text width.
                    float hlLeft = lineLeft + (hlStart - segmentStart) * metrics.charWidth;
                    float hlRight = lineLeft + (hlEnd - segmentStart) * metrics.charWidth;
                    canvas.drawRect(hlLeft, lineTop + metrics.spacing, hlRight, lineTop + lineHeight - metrics.spacing, fill);

                    // The word is drawn inverted: the whole line goes in text color over the
                    // filled box, then the highlighted slice is repainted in background color on
                    // top.
                    paint.setColor(ThemePalette.textColor);
                    canvas.drawText(line, lineLeft, textY, paint);

                    paint.setColor(ThemePalette.backgroundColor);
                    String hlText = line.substring(hlStart - segmentStart, hlEnd - segmentStart);
                    canvas.drawText(hlText, hlLeft, textY, paint);
                    paint.setColor(ThemePalette.textColor);
                } else {
                    canvas.drawText(line, lineLeft, textY, paint);
                }
            } else {
                canvas.drawText(line, lineLeft, textY, paint);
            }
        }

        // The cursor bar is drawn only when the cursor line is on screen. It is a rectangle one
        // spacing wide, centred at the measured width of the text from the line start to the
        // cursor.
        if (showHighlight && cursorLine < scrollOffset + visibleLines && scrollOffset <= cursorLine) {
            float curX = bounds.left + metrics.padding + paint.measureText(currentText, wordOffsets[cursorLine], textState.cursor);
            float curTop = bounds.top + (cursorLine - scrollOffset) * lineHeight;
            Paint fill = ThemePalette.fillPaint;
            fill.setColor(ThemePalette.textColor);
            canvas.drawRect(curX - metrics.spacing / 2.0F, curTop + metrics.spacing, curX + metrics.spacing / 2.0F, 
                           curTop + lineHeight - metrics.spacing, fill);
        }

        // With more than one candidate, the bottom right shows how many alternatives exist beyond
        // the current one; for example, 4 candidates show 3.
        if (textState.isComposing() && ((List<?>) textState.candidates).size() > 1) {
            Paint subPaint = metrics.subPaint;
            subPaint.setTextAlign(Paint.Align.RIGHT);
            int extra = ((List<?>) textState.candidates).size() - 1;
            SceneRenderer.drawText(canvas, Strings.concatInt(extra, "* ещё "), 
                                  bounds.right - metrics.padding, bounds.bottom - metrics.spacing * 2, subPaint);
            // Alignment is put back because subPaint comes from the shared metrics.
            subPaint.setTextAlign(Paint.Align.LEFT);
        }
    }

    private void moveCursorHorizontal(int direction) {
        // Relies on wordOffsets from the last draw, so moves follow the layout as it appears on
        // screen.
        textState.moveCursorToSegment(wordOffsets, direction);
        refresh();
    }
}
