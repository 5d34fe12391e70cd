/*
 * Shows a six-column grid of punctuation marks or emoji, moves a highlight over it with keys, and
 * gives the chosen string to listener when the picker is cancelled. emojiMode selects the list
 * that draw, onKey and onAction all read, and selectedIndex is the cursor into that list.
 */
package app.actions;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.launcher.BaseKeyHandler;
import app.launcher.KeyCode;
import app.launcher.TextMetrics;
import app.launcher.ThemePalette;

import com.belnovio.launcher.MainActivity;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SymbolPicker extends BaseKeyHandler {
    public final Function1 listener;
    public final List symbols;
    public final List emojis;
    public boolean emojiMode;
    public final int columns;
    /**
     * Kept within 0..size−1 by wrapping in onKey, and reset to 0 when the lists swap, because an
     * index into the 48-entry emoji list could exceed the 32 symbols.
     */
    public int selectedIndex;

    public SymbolPicker(MainActivity host, boolean emojiMode, Function1 listener) {
        super(host);
        this.listener = listener;
        this.symbols = kotlin.collections.CollectionsKt.listOf(new String[]{".", ",", "?", "!", ":", ";", "-", "+", "=", "/", "\\", "(", ")", "\"", "'", "@", "#", "$", "%", "&", "*", "_", "<", ">", "№", "«", "»", "…", "—", "[", "]", "~"});
        this.emojis = kotlin.collections.CollectionsKt.listOf(new String[]{"😀", "😁", "😂", "😊", "😍", "😘", "😉", "😎", "😢", "😭", "😡", "😱", "🙂", "🙃", "😏", "😴", "🤔", "😇", "🥰", "😜", "🤗", "😅", "😬", "🤝", "👍", "👎", "👌", "✌", "🙏", "👏", "💪", "👋", "🤞", "🙌", "☝", "✊", "💖", "💔", "💙", "🔥", "🎉", "🎂", "🎁", "🌹", "☀", "🌙", "⭐", "☕"});
        this.emojiMode = emojiMode;
        this.columns = 6;
    }

    @Override
    public final void draw(Canvas c, RectF area, TextMetrics m) {
        Intrinsics.checkNotNullParameter(c, "c");
        Intrinsics.checkNotNullParameter(m, "m");
        Intrinsics.checkNotNullParameter(area, "area");
        float width = area.width();
        float two = 2;
        float padding = m.padding;
        // Cells are cellSize wide and 0.8 × cellSize tall. With a 300 px area and padding 6,
        // cellSize is 48 and each row is 38.4, so entry 7 sits in row 1, column 1, at left + 54
        // and top + 44.4.
        float cellSize = (width - (padding * two)) / this.columns;
        m.textPaint.setTextAlign(Paint.Align.CENTER);
        Iterator iterator = (this.emojiMode ? this.emojis : this.symbols).iterator();
        int i = 0;
        while (iterator.hasNext()) {
            int next = i + 1;
            String str = (String) iterator.next();
            int row = i / this.columns;
            float left = (i % this.columns * cellSize) + (area.left + padding);
            float top = (row * cellSize * 0.8f) + (area.top + padding);
            // The selected cell is drawn inverted: a block in the text colour, inset by spacing on
            // the sides and bottom, with its glyph in the background colour.
            if (i == this.selectedIndex) {
                ThemePalette.fillPaint.setColor(ThemePalette.textColor);
                float spacing = m.spacing;
                c.drawRect(left + spacing, top, (left + cellSize) - spacing, (top + (0.8f * cellSize)) - spacing, ThemePalette.fillPaint);
                m.textPaint.setColor(ThemePalette.backgroundColor);
            }
            // The glyph is centred horizontally. Its colour is reset after every cell so that only
            // the selected one is inverted.
            c.drawText(str, (cellSize / two) + left, (m.smallTextSize / two) + ((0.4f * cellSize) + top), m.textPaint);
            m.textPaint.setColor(ThemePalette.textColor);
            i = next;
        }
        // textPaint is shared through the metrics, so its alignment is restored for later drawing.
        m.textPaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    public final String getActionLabel() {
        return "Вставить";
    }

    @Override
    public final String getHeaderTitle() {
        return this.emojiMode ? "Смайлики  #" : "Символы  #";
    }

    @Override
    public final boolean onKey(KeyCode key, boolean longPress) {
        int size = (this.emojiMode ? this.emojis : this.symbols).size();
        switch (key.ordinal()) {
            case 3:
                // Moving back a row wraps through the whole list rather than within the column.
                // With 32 symbols, index 2 becomes (2 − 6 + 32) % 32 = 28.
                this.selectedIndex = ((this.selectedIndex - this.columns) + size) % size;
                refresh();
                return true;
            case 4:
                this.selectedIndex = (this.selectedIndex + this.columns) % size;
                refresh();
                return true;
            case 5:
                this.selectedIndex = ((this.selectedIndex - 1) + size) % size;
                refresh();
                return true;
            case 6:
                this.selectedIndex = (this.selectedIndex + 1) % size;
                refresh();
                return true;
            case 21:
                // A long press leaves the mode and the selection as they are and only refreshes.
                if (!longPress) {
                    this.emojiMode = !this.emojiMode;
                    this.selectedIndex = 0;
                }
                refresh();
                return true;
        }
        return super.onKey(key, longPress);
    }

    @Override
    public final void onAction() {
        String str = (String) (this.emojiMode ? this.emojis : this.symbols).get(this.selectedIndex);
        // The picker is popped before the listener runs, so whatever the listener does happens
        // with the previous screen back on top.
        this.host.popScreen();
        this.listener.invoke(str);
    }
}
