/*
 * Keeps a selection index and a scroll offset over a list of OptionItem rows, draws the visible rows
 * onto a Canvas and moves or activates the selection from key presses. draw first moves
 * scrollOffset until the selected row fits, then paints rows top-down until the area is full, then
 * a scroll track and thumb. onKey changes selectedIndex and calls refresh; activation goes through
 * onAction, which runs the item's onClick or falls back to the onItemClicked hook. setItems can
 * replace the list at any time and clamps the selection to it.
 */
package app.launcher;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import com.belnovio.launcher.MainActivity;

import java.util.List;

/** Scrollable list of selectable items with a title, optional numbering and check marks. */
public class OptionList extends BaseKeyHandler {
    public final String title;
    public final boolean numbered;
    public List<OptionItem> items;
    /**
     * Index into items of the highlighted row; kept below items.size() by setItems and onKey.
     */
    public int selectedIndex;
    /**
     * Index of the first row drawn; draw rewrites it on every call so the selection stays on
     * screen.
     */
    public int scrollOffset;
    public final String emptyText;
    public final String selectText;

    /** Bit 4 of {@code defaults} selects an empty item list, bit 8 turns numbering off. */
    public OptionList(MainActivity host, String title, List items, boolean numbered, int defaults) {
        // For example, defaults 12 sets both bits, so the list starts empty and is not numbered
        // whatever the arguments say.
        this(host, title, (defaults & 4) != 0 ? EmptyList.INSTANCE : items, (defaults & 8) != 0 ? false : numbered);
    }

    public OptionList(MainActivity host, String title, List<OptionItem> items, boolean numbered) {
        super(host);
        this.title = title;
        this.items = items;
        this.numbered = numbered;
        emptyText = "Пусто";
        selectText = "Выбрать";
    }

    public final void setItems(List<OptionItem> newItems) {
        items = newItems;
        // Clamps a selection that would fall off the new list, e.g. selectedIndex 5 with 3 new
        // items becomes 2; an empty list gives 0.
        if (selectedIndex >= newItems.size())
            selectedIndex = Math.max(0, newItems.size() - 1);
        refresh();
    }

    @Override public final String getHeaderTitle() { return title; }

    public String getEmptyText() { return emptyText; }
    public String getSelectText() { return selectText; }

    /**
     * Shows the selection 1-based, so index 0 appears as "1"; null when there is nothing to
     * select.
     */
    @Override public final String getStatus() { return items.isEmpty() ? null : String.valueOf(selectedIndex + 1); }
    @Override public String getActionLabel() { return items.isEmpty() ? null : getSelectText(); }

    @Override
    public final void draw(Canvas c, RectF area, TextMetrics m) {
        Paint p = m.textPaint;
        if (items.isEmpty()) {
            p.setTextAlign(Paint.Align.CENTER);
            SceneRenderer.drawText(c, getEmptyText(), area.centerX(), area.centerY(), p);
            p.setTextAlign(Paint.Align.LEFT);
            return;
        }
        // Scrolling up is immediate: a selection above the first drawn row becomes the first drawn
        // row.
        if (selectedIndex < scrollOffset) scrollOffset = selectedIndex;
        float rowH = m.titleTextSize;
        // rows with a subtitle are taller, so scroll until the selected row fits
        while (true) {
            // lastVisible starts one before scrollOffset, so if not even the first row fits, any
            // selection at or after scrollOffset counts as hidden and the offset moves on; the
            // loop ends no later than scrollOffset == selectedIndex.
            int lastVisible = scrollOffset - 1;
            float yProbe = area.top;
            for (int i = scrollOffset; i < items.size(); i++) {
                yProbe += items.get(i).subtitle != null ? rowH * 1.75f : rowH;
                // The 0.5 px slack stops float rounding from dropping a row that fits exactly,
                // e.g. rowH 40 in a 120 px area still shows three plain rows.
                if (yProbe > area.bottom + 0.5f) break;
                lastVisible = i;
            }
            if (selectedIndex > lastVisible && scrollOffset < selectedIndex)
                scrollOffset++;
            else
                break;
        }
        float ind = m.spacing * 2;
        float boxL = area.left + m.spacing, boxR = area.right - ind - m.spacing * 2.5f;
        // Text width leaves the padding on both sides plus two indents, one of them for the scroll
        // bar column.
        float textW = area.width() - m.padding * 2 - ind - ind;
        float y = area.top;
        for (int i = scrollOffset; i < items.size(); i++) {
            OptionItem item = items.get(i);
            float h = item.subtitle != null ? rowH * 1.75f : rowH;
            if (y + h > area.bottom + 0.5f) break;
            boolean sel = (i == selectedIndex);
            if (sel) {
                float pad = m.spacing * 0.25f, r = m.spacing * 1.5f;
                // Draws the rounded highlight behind the selected row, inset by a quarter spacing
                // top and bottom; anti-aliasing is turned back off afterwards because fillPaint is
                // shared.
                ThemePalette.fillPaint.setColor(ThemePalette.nightMode ? -13668394 : ThemePalette.textColor);
                ThemePalette.fillPaint.setAntiAlias(true);
                c.drawRoundRect(boxL, y + pad, boxR, y + h - pad, r, r, ThemePalette.fillPaint);
                ThemePalette.fillPaint.setAntiAlias(false);
            }
            // Text on the highlight uses the background colour so it reads as inverted against the
            // filled box.
            int onBg = sel ? ThemePalette.backgroundColor : ThemePalette.textColor;
            float xs = area.left + m.padding;
            float msz = m.smallTextSize;
            Boolean chk = item.checked;
            // A null checked value means no mark; false draws a hollow ring and true adds a filled
            // dot at 45% of the ring radius.
            if (chk != null) {
                float r = msz * 0.35f;
                float cyc = y + rowH / 2f;
                Paint cp = new Paint();
                cp.setColor(onBg);
                cp.setStyle(Paint.Style.STROKE);
                cp.setStrokeWidth(m.spacing);
                cp.setAntiAlias(false);
                c.drawCircle(xs + r, cyc, r, cp);
                if (chk) {
                    cp.setStyle(Paint.Style.FILL);
                    c.drawCircle(xs + r, cyc, r * 0.45f, cp);
                }
                // Text is shifted right past the ring, so a checked row has less room for its
                // title.
                xs += r * 2 + m.padding;
            }
            p.setColor(onBg);
            // Baseline centred on the row's first rowH band, leaving the lower 0.75 rowH of a
            // taller row for the subtitle.
            float dotY = y + (msz + rowH) / 2f;
            String txt = (numbered ? (i + 1) + " " : "") + Translator.translate(item.text);
            // Subtracts only the extra shift from the check mark; with no mark usable equals
            // textW.
            float usable = textW - (xs - area.left - m.padding);
            c.drawText(SceneRenderer.ellipsize(txt, p, usable), xs, dotY, p);
            if (item.subtitle != null) {
                Paint sp = m.subPaint;
                sp.setColor(onBg);
                c.drawText(SceneRenderer.ellipsize(item.subtitle, sp, textW), area.left + m.padding, dotY + rowH * 0.7f, sp);
                // The shared paints are put back to the normal text colour so later rows and other
                // callers start from it.
                sp.setColor(ThemePalette.textColor);
            }
            p.setColor(ThemePalette.textColor);
            y += h;
        }
        // scroll track + thumb
        if (items.size() > 1) {
            float sbX = area.right - m.spacing * 2 - m.spacing;
            ThemePalette.fillPaint.setColor(ThemePalette.accentColor);
            for (float ty = area.top; ty < area.bottom; ty += m.spacing * 2)
                c.drawRect(sbX + ind * 0.25f, ty, sbX + ind * 0.75f,
                        Math.min(area.bottom, ty + m.spacing), ThemePalette.fillPaint);
            // The thumb is one list-share of the height but never shorter than six spacings.
            float thumbH = Math.max(m.spacing * 6, area.height() / items.size());
            // The thumb position is proportional to the selection, e.g. height 300, 4 items,
            // thumbH 75: index 3 gives top + 225, the bottom edge; size > 1 keeps the divisor
            // above zero.
            float thumbY = area.top + (area.height() - thumbH) * selectedIndex / (items.size() - 1);
            ThemePalette.fillPaint.setColor(ThemePalette.textColor);
            c.drawRoundRect(sbX - m.spacing * 0.5f, thumbY, sbX + m.spacing * 2 + m.spacing * 0.5f,
                    thumbY + thumbH, m.spacing, m.spacing, ThemePalette.fillPaint);
        }
    }

    @Override
    public boolean onKey(KeyCode code, boolean longPress) {
        int count = items.size();
        if (code == KeyCode.UP && count > 0) {
            // Short press on the first row wraps to the last; long press stays at 0.
            selectedIndex = selectedIndex == 0 ? (longPress ? 0 : count - 1) : selectedIndex - 1;
            refresh();
            return true;
        }
        if (code == KeyCode.DOWN && count > 0) {
            // Short press on the last row wraps to 0; long press stays put.
            selectedIndex = selectedIndex == count - 1 ? (longPress ? selectedIndex : 0) : selectedIndex + 1;
            refresh();
            return true;
        }
        // A digit from 1 to the item count selects that row and activates it at once; a long press
        // or an out-of-range digit is passed to the base handler.
        if (numbered && code.isDigit()) {
            int n = code.digit();
            if (n >= 1 && n <= count && !longPress) {
                selectedIndex = code.digit() - 1;
                refresh();
                onAction();
                return true;
            }
        }
        return super.onKey(code, longPress);
    }

    /**
     * Returns null when the list is empty or the index lies outside it, which makes onAction a
     * no-op then.
     */
    public final OptionItem getSelectedItem() { return (OptionItem) CollectionsKt.getOrNull(items, selectedIndex); }

    @Override
    public void onAction() {
        OptionItem selected = getSelectedItem();
        if (selected == null) return;
        // An item's own onClick takes precedence; onItemClicked only sees items without one.
        if (selected.onClick != null) selected.onClick.invoke();
        else onItemClicked(selected);
    }

    /**
     * Empty by default; subclasses override it to handle items that carry no onClick.
     */
    public void onItemClicked(OptionItem item) {}
}
