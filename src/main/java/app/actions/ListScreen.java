/*
 * Draws and drives a scrolling, keypad-operated list of ListItem rows. Items with checked set act
 * as section captions that selection skips. Navigation (stepSelection, moveSelection, setItems)
 * only changes selectedIndex and calls refresh; draw then derives firstVisible from it, so
 * scrolling is settled when the list is painted. draw lays out an optional header band, then rows
 * sized by itemHeight, then a scroll bar. getStatus, getActionLabel and onAction read the same
 * selection to report the position, offer the action label and run the chosen item.
 */
package app.actions;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.Strings;
import app.launcher.AppController;
import app.launcher.BaseKeyHandler;
import app.launcher.KeyCode;
import app.launcher.MarqueeText;
import app.launcher.SceneRenderer;
import app.launcher.TextMetrics;
import app.launcher.ThemePalette;
import app.launcher.Translator;

import com.belnovio.launcher.MainActivity;

import java.util.List;

/** Base for the keypad-driven list screens. */
public abstract class ListScreen extends BaseKeyHandler {

    /**
     * Index into items of the highlighted row; draw scrolls the window until this row is visible.
     */
    public int selectedIndex;
    /**
     * Index of the topmost drawn row; only draw changes it, pulling it up to the selection or
     * pushing it down until the selection fits.
     */
    public int firstVisible;
    /** Page header text. */
    public final String title;
    /**
     * Rows in display order; entries with checked set are section captions, not selectable rows.
     * Replace the list through setItems so the selection is checked again.
     */
    public List<ListItem> items;
    /**
     * Fixed texts returned by getEmptyText and getSelectLabel; subclasses change what is shown by
     * overriding those getters.
     */
    public final String emptyText;
    public final String selectText;

    public ListScreen(MainActivity host, String title) {
        super(host);
        this.title = title;
        // Until setItems is called, the list is whatever kotlin.collections.EmptyList.INSTANCE holds, cast without checking
        // element types.
        items = (List) kotlin.collections.EmptyList.INSTANCE;
        emptyText = "Пусто";
        selectText = "Выбрать";
    }

    /** Row height: separators are tallest, rows with a subtitle taller than plain rows. */
    public static float itemHeight(TextMetrics m, ListItem item) {
        float size;
        float factor;
        // The caption test comes first, so a caption's subtitle never changes its height. Example:
        // with titleTextSize 20 a plain row is 23 and a row with a subtitle is 36; with
        // mediumTextSize 18 a caption is 36.
        if (item.checked) {
            size = m.mediumTextSize;
            factor = 2.0f;
        } else if (item.subtitle != null) {
            size = m.titleTextSize;
            factor = 1.8f;
        } else {
            size = m.titleTextSize;
            factor = 1.15f;
        }
        return size * factor;
    }

    /**
     * Label for the select action; getActionLabel returns it only when some row is selectable.
     */
    public String getSelectLabel() {
        return this.selectText;
    }

    /** Optional header bar above the list; height 0 (default) = no header. */
    public float getHeaderHeight(TextMetrics m) {
        // draw reserves this many pixels at the top of its area, calls drawHeader with that band,
        // and lays the rows out below it.
        return 0f;
    }

    /** Jumps to the first row of the next or previous section. */
    public final void moveSelection(int direction) {
        // Trace with items [H0, a, b, H3, c, d], where H marks captions. Forward from a (1), the
        // loop stops on H3 (3) and findSelectable(4) selects c. Backward from d (5), the first
        // loop stops on H3, the second walks back to H0 (0), and findSelectable(1) selects a.
        int index = this.selectedIndex;
        do {
            index += direction;
        } while (index >= 0 && index < this.items.size() && !this.items.get(index).checked);
        // Going back, the first loop only reaches the current section's own caption, so a second
        // walk is needed to reach the previous section's caption.
        if (direction < 0) {
            do {
                index--;
            } while (index >= 0 && index < this.items.size() && !this.items.get(index).checked);
        }
        // With no caption ahead, index runs past the end and findSelectable returns 0; when row 0
        // is a caption the search runs again from 1, so the selection jumps to the first
        // selectable row. With no caption behind, index is -1 and the search starts at
        // 0. On an empty list the result 0 fails the bounds check, so nothing changes.
        int findSelectable = findSelectable(Math.max(0, index + 1));
        if (findSelectable < this.items.size() && this.items.get(findSelectable).checked) {
            findSelectable = findSelectable(1);
        }
        if (findSelectable >= 0 && findSelectable < this.items.size()) {
            this.selectedIndex = findSelectable;
            refresh();
        }
    }

    // Steps to the next non-separator row; with stopAtEnds set it stops at the ends instead of wrapping.
    public final void stepSelection(int direction, boolean stopAtEnds) {
        int size = items.size();
        // An empty list is left untouched.
        if (size == 0) return;
        int index = selectedIndex;
        // At most size steps are taken, so a list made only of captions ends the loop with the
        // selection unchanged instead of spinning forever.
        for (int steps = 0; steps < size; steps++) {
            index += direction;
            // Stepping off either end returns without moving when stopAtEnds is set, and wraps
            // otherwise. Example: size 3, index 2, direction 1 gives 3, which wraps to 0.
            if (index < 0) { if (stopAtEnds) return; index = size - 1; }
            if (index >= size) { if (stopAtEnds) return; index = 0; }
            if (!items.get(index).checked) {
                selectedIndex = index;
                refresh();
                return;
            }
        }
    }

    /** Called for the selected item when it has no action of its own. */
    public void onItemClick(ListItem item) {}

    public final void setItems(List<ListItem> newItems) {
        items = newItems;
        // Keep the selection off separator rows.
        if (selectedIndex < newItems.size()) {
            ListItem current = (ListItem) kotlin.collections.CollectionsKt.getOrNull(newItems, selectedIndex);
            if (current != null && current.checked) {
                selectedIndex = findSelectable(0);
            }
        } else {
            selectedIndex = findSelectable(0);
        }
        refresh();
    }

    @Override
    public final void draw(Canvas c, RectF area, TextMetrics m) {
        // The header height is taken off the top, so area2 is the region for the rows, the empty
        // text and the scroll bar.
        float headerHeight = getHeaderHeight(m);
        if (headerHeight > 0f) {
            drawHeader(c, new RectF(area.left, area.top, area.right, area.top + headerHeight), m);
        }
        RectF area2 = new RectF(area.left, area.top + headerHeight, area.right, area.bottom);
        Paint textPaint = m.textPaint;
        boolean hasSelectable = false;
        for (ListItem item : this.items) {
            if (!item.checked) {
                hasSelectable = true;
                break;
            }
        }
        // With no selectable row, centred empty text replaces the whole list. The text paint's
        // alignment is set back to LEFT because the same TextMetrics paint is reused for every
        // row.
        if (!hasSelectable) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            SceneRenderer.drawText(c, getEmptyText(), area2.centerX(), area2.centerY(), textPaint);
            textPaint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        // Scroll up when the selection is above the window. If the selected row is the first one
        // shown and a caption sits directly above it, that caption is revealed too, keeping the
        // section title on screen.
        if (this.selectedIndex < this.firstVisible) {
            this.firstVisible = this.selectedIndex;
        }
        if (this.selectedIndex == this.firstVisible && this.firstVisible > 0
                && this.items.get(this.firstVisible - 1).checked) {
            this.firstVisible--;
        }
        // Scroll down until the selected row fits.
        while (true) {
            // Each pass counts how many whole rows fit from firstVisible, allowing a half-pixel
            // overhang. lastVisible stays at firstVisible - 1 if not even the first row fits.
            float rowsBottom = area2.top;
            int lastVisible = this.firstVisible - 1;
            int count = this.items.size();
            for (int index = this.firstVisible; index < count; index++) {
                rowsBottom += itemHeight(m, this.items.get(index));
                if (rowsBottom > area2.bottom + 0.5f) {
                    break;
                }
                lastVisible = index;
            }
            // Drawing starts once the selection fits, or once firstVisible has reached
            // selectedIndex; the second test ends the loop even when the selected row alone is
            // taller than the area. Example: 23-pixel rows in a 100-pixel area show four rows.
            // With selectedIndex 6, firstVisible climbs from 0 to 3, where rows 3 to 6 end at 92.
            if (this.selectedIndex <= lastVisible || this.firstVisible >= this.selectedIndex) {
                // f is the divisor 2 used for centring and halving sizes below.
                float f = 2;
                float spacing = m.spacing;
                float doubleSpacing = spacing * f;
                float rowTop = area2.top;
                int index = this.firstVisible;
                int size = this.items.size();
                while (index < size) {
                    ListItem menuItem = this.items.get(index);
                    float itemHeight = itemHeight(m, menuItem);
                    float rowBottom = rowTop + itemHeight;
                    // Rows that would overhang the bottom are not drawn, matching the fit test
                    // above.
                    if (rowBottom > area2.bottom + 0.5f) {
                        break;
                    }
                    Paint paint = m.subPaint;
                    float padding = m.padding;
                    String rowTitle = menuItem.title;
                    // Caption row: the translated text has its baseline at 70% of the row height.
                    // An accent bar half a spacing thick runs from two spacings past the caption's
                    // end to five spacings short of the right edge.
                    if (menuItem.checked) {
                        paint.setColor(ThemePalette.textColor);
                        String translated = Translator.translate(rowTitle);
                        c.drawText(translated, area2.left + padding, 0.7f * itemHeight + rowTop, paint);
                        // Accent rule after the section caption.
                        Paint fill = ThemePalette.fillPaint;
                        fill.setColor(ThemePalette.accentColor);
                        float captionLeft = area2.left + padding;
                        float ruleLeft = paint.measureText(translated) + captionLeft + doubleSpacing;
                        float ruleTop = itemHeight * 0.55f + rowTop;
                        c.drawRect(ruleLeft, ruleTop, area2.right - doubleSpacing - 3 * spacing, spacing * 0.5f + ruleTop, fill);
                    } else {
                        // Only the selected row gets the rounded highlight; its text and badge
                        // then switch to the background colour so they show against it.
                        boolean isFocused = index == this.selectedIndex;
                        if (isFocused) {
                            float inset = 0.25f * spacing;
                            Paint fill = ThemePalette.fillPaint;
                            fill.setColor(ThemePalette.nightMode ? -13668394 : ThemePalette.textColor);
                            fill.setAntiAlias(true);
                            float radius = spacing * 1.5f;
                            c.drawRoundRect(area2.left + spacing, inset + rowTop, area2.right - doubleSpacing - 2.5f * spacing,
                                    rowBottom - inset, radius, radius, fill);
                            // Anti-aliasing is switched off again because fillPaint is a shared
                            // static paint.
                            fill.setAntiAlias(false);
                        }
                        int color = isFocused ? ThemePalette.backgroundColor : ThemePalette.textColor;
                        float x = area2.left + padding;
                        String avatar = menuItem.summary;
                        float titleSize = m.titleTextSize;
                        String subtitle = menuItem.subtitle;
                        // A summary is drawn as an avatar square of min(row height - 2 spacings,
                        // 1.4 title sizes), centred vertically in the row; the text then starts
                        // one avatar width plus padding further right.
                        if (avatar != null) {
                            float avatarSize = Math.min(itemHeight - doubleSpacing, 1.4f * titleSize);
                            AvatarDrawer.drawAvatar(c, m, menuItem.summary, avatarSize / f + x, itemHeight / f + rowTop, avatarSize, isFocused);
                            x = avatarSize + padding + x;
                        } else {
                            // Without an avatar, items is drawn as a block of lines with square
                            // cells of 1.2 spacings. The block is centred on the title line when
                            // there is a subtitle, and on the row middle otherwise. The first
                            // line's length sets the width that is skipped, so a non-null items
                            // needs at least one line.
                            String[] glyph = menuItem.items;
                            if (glyph != null) {
                                float cell = spacing * 1.2f;
                                AppController.drawLines(c, glyph, x,
                                        (subtitle != null ? titleSize * 0.9f : itemHeight) / f + rowTop - glyph.length * cell / f,
                                        cell, color);
                                x += glyph[0].length() * cell + padding;
                            }
                        }
                        float smallSize = m.smallTextSize;
                        // A positive selectedIndex on the item is shown as a pill badge after the
                        // avatar or glyph, capped at "99+".
                        int badge = menuItem.selectedIndex;
                        if (badge > 0) {
                            String badgeText = badge > 99 ? "99+" : String.valueOf(badge);
                            float badgeHeight = titleSize * 0.85f;
                            // The width is at least the height, so short counts form a circle.
                            // Example: with titleSize 20 the pill is 17 high, with end radius 8.5.
                            float badgeWidth = Math.max(badgeHeight, spacing * 3 + paint.measureText(badgeText));
                            float badgeCenterY = subtitle != null
                                    ? titleSize * 0.75f + rowTop - 0.4f * smallSize
                                    : itemHeight / f + rowTop;
                            float badgeRadius = badgeHeight / f;
                            RectF rectF = new RectF(x, badgeCenterY - badgeRadius, x + badgeWidth, badgeCenterY + badgeRadius);
                            Paint fill = ThemePalette.fillPaint;
                            fill.setColor(color);
                            fill.setAntiAlias(true);
                            c.drawRoundRect(rectF, badgeRadius, badgeRadius, fill);
                            fill.setAntiAlias(false);
                            // The badge digits use the opposite colour to the pill. The alignment
                            // and colour of subPaint are reset afterwards because the paint is
                            // shared.
                            paint.setColor(isFocused ? ThemePalette.textColor : ThemePalette.backgroundColor);
                            paint.setTextAlign(Paint.Align.CENTER);
                            c.drawText(badgeText, rectF.centerX(), paint.getTextSize() * 0.42f + badgeCenterY, paint);
                            paint.setTextAlign(Paint.Align.LEFT);
                            paint.setColor(ThemePalette.textColor);
                            x += 0.6f * padding + badgeWidth;
                        }
                        boolean withSwitch = menuItem.withSwitch;
                        String value = menuItem.value;
                        float valueWidth;
                        // Space kept free to the right of the title: the value text plus padding,
                        // ten spacings for the switch glyph, or nothing.
                        if (value != null) {
                            valueWidth = paint.measureText(Translator.translate(value)) + padding;
                        } else if (withSwitch) {
                            valueWidth = 10 * spacing;
                        } else {
                            valueWidth = 0f;
                        }
                        float rightMargin = spacing * 3;
                        // The title gets what is left after x, the trailing value, a two-spacing
                        // scroll-bar gutter and a three-spacing right margin.
                        float titleWidth = area2.right - doubleSpacing - rightMargin - x - valueWidth;
                        textPaint.setColor(color);
                        // With a subtitle, the title baseline sits 0.75 title sizes below the row
                        // top and the subtitle goes under it. Otherwise the baseline is (row
                        // height + small text size) / 2 from the top.
                        float baseline = subtitle != null ? titleSize * 0.75f + rowTop : (itemHeight + smallSize) / 2.0f + rowTop;
                        boolean hasAvatar = avatar != null;
                        boolean raw = menuItem.closeOnTap;
                        String text = rowTitle;
                        // Titles go through Translator unless closeOnTap is set or the row has an
                        // avatar; in those cases the text is shown as given.
                        if (!raw && !hasAvatar) {
                            text = Translator.translate(text);
                        }
                        // The focused title is drawn through MarqueeText. Other titles that are
                        // too wide are cut so the kept text plus the ellipsis fits titleWidth,
                        // with a negative breakText result clamped to 0.
                        if (isFocused) {
                            MarqueeText.drawMarquee(c, "row", text, textPaint, x, baseline, titleWidth, spacing * 12);
                        } else {
                            if (!(textPaint.measureText(text) <= titleWidth)) {
                                int breakText = textPaint.breakText(text, true, titleWidth - textPaint.measureText("…"), null);
                                text = Strings.substringConcat(text, 0, breakText < 0 ? 0 : breakText, "substring(...)", "…");
                            }
                            c.drawText(text, x, baseline, textPaint);
                        }
                        if (subtitle != null) {
                            paint.setColor(color);
                            // The subtitle may also use valueWidth, since the value is drawn only
                            // on the title baseline. Its translation is skipped only for avatar
                            // rows, not for closeOnTap.
                            float subtitleWidth = titleWidth + valueWidth;
                            String subtitleText = subtitle;
                            if (!hasAvatar) {
                                subtitleText = Translator.translate(subtitleText);
                            }
                            if (!(paint.measureText(subtitleText) <= subtitleWidth)) {
                                int breakText = paint.breakText(subtitleText, true, subtitleWidth - paint.measureText("…"), null);
                                if (breakText < 0) {
                                    breakText = 0;
                                }
                                subtitleText = Strings.substringConcat(subtitleText, 0, breakText, "substring(...)", "…");
                            }
                            c.drawText(subtitleText, x, titleSize * 0.75f + baseline, paint);
                            paint.setColor(ThemePalette.textColor);
                        }
                        // The value text is right-aligned at this x. The switch glyph is seven
                        // cells wide, ends at the same x, and starts seven cells above the
                        // baseline plus one spacing.
                        float valueRight = area2.right - doubleSpacing - rightMargin - padding / f;
                        if (value != null) {
                            paint.setColor(color);
                            paint.setTextAlign(Paint.Align.RIGHT);
                            c.drawText(Translator.translate(value), valueRight, baseline, paint);
                            paint.setTextAlign(Paint.Align.LEFT);
                            paint.setColor(ThemePalette.textColor);
                        } else if (withSwitch) {
                            float cell = spacing * 1.1f;
                            float glyphSpan = 7 * cell;
                            AppController.drawLines(c, TelephonyMediaUtils.glyphMap7RowsD, valueRight - glyphSpan,
                                    baseline - glyphSpan + spacing, cell, color);
                        }
                        // Restores the shared text paint's colour for the next row.
                        textPaint.setColor(ThemePalette.textColor);
                    }
                    index++;
                    rowTop = rowBottom;
                }
                int selectableCount = 0;
                for (ListItem item : this.items) {
                    if (!item.checked) {
                        selectableCount++;
                    }
                }
                // The bar needs at least two selectable rows, which also keeps the divisor
                // selectableCount - 1 in the thumb formula above zero.
                if (selectableCount > 1) {
                    // Scroll bar: dashed track with a thumb at the selected row's position.
                    float barX = area2.right - doubleSpacing - spacing;
                    ThemePalette.fillPaint.setColor(ThemePalette.accentColor);
                    float dashTop = area2.top;
                    // Dashes are one spacing long, repeat every two spacings and are one spacing
                    // wide. They sit in the gutter that titles leave free through doubleSpacing.
                    while (dashTop < area2.bottom) {
                        c.drawRect(doubleSpacing * 0.25f + barX, dashTop, doubleSpacing * 0.75f + barX,
                                Math.min(area2.bottom, dashTop + spacing), ThemePalette.fillPaint);
                        dashTop = doubleSpacing + dashTop;
                    }
                    // position counts the non-separator entries of the list that take returns
                    // for items and selectedIndex + 1; it sets the thumb's step.
                    List upToSelected = kotlin.collections.CollectionsKt.take(this.items, this.selectedIndex + 1);
                    int position = 0;
                    for (Object item : upToSelected) {
                        if (!((ListItem) item).checked) {
                            position++;
                        }
                    }
                    float thumbHeight = Math.max(spacing * 6, area2.height() / selectableCount);
                    // The thumb moves over the free height in selectableCount - 1 equal steps, and
                    // the float height makes the division fractional. Example: height 300, 4
                    // selectable rows and spacing 5 give a thumb height of 75, and position 2 puts
                    // its top 75 below the area top.
                    float thumbTop = area2.top + (area2.height() - thumbHeight) * (position - 1) / (selectableCount - 1);
                    Paint fill = ThemePalette.fillPaint;
                    fill.setColor(ThemePalette.textColor);
                    float thumbRadius = m.spacing;
                    float halfRadius = thumbRadius * 0.5f;
                    c.drawRoundRect(barX - halfRadius, thumbTop, barX + doubleSpacing + halfRadius, thumbTop + thumbHeight,
                            thumbRadius, thumbRadius, fill);
                    return;
                }
                return;
            }
            this.firstVisible++;
        }
    }

    @Override
    public String getActionLabel() {
        // Null means no action label when every row is a caption or the list is empty.
        for (ListItem item : this.items) {
            if (!item.checked) {
                return getSelectLabel();
            }
        }
        return null;
    }

    @Override
    public String getHeaderTitle() {
        return this.title;
    }

    @Override
    public String getStatus() {
        // The status is null when nothing is selectable. Otherwise it is the count of
        // non-separator entries in the list take returns for items and selectedIndex + 1,
        // computed the same way as for the scroll bar.
        int selectableCount = 0;
        for (ListItem item : this.items) {
            if (!item.checked) {
                selectableCount++;
            }
        }
        if (selectableCount == 0) {
            return null;
        }
        List upToSelected = kotlin.collections.CollectionsKt.take(this.items, this.selectedIndex + 1);
        int position = 0;
        for (Object item : upToSelected) {
            if (!((ListItem) item).checked) {
                position++;
            }
        }
        return String.valueOf(position);
    }

    @Override
    public boolean onKey(KeyCode key, boolean longPress) {
        int ordinal = key.ordinal();
        // Ordinal 3 steps back and ordinal 4 steps forward, and a long press stops at the list
        // ends instead of wrapping. Every other key goes to the base handler.
        if (ordinal == 3) {
            stepSelection(-1, longPress);
            return true;
        } else if (ordinal != 4) {
            return super.onKey(key, longPress);
        } else {
            stepSelection(1, longPress);
            return true;
        }
    }

    @Override
    public void onAction() {
        // Runs the selected row's onSelect action if it has one, otherwise passes the row to
        // onItemClick; nothing happens when getSelectedItem is null.
        ListItem item = getSelectedItem();
        if (item == null) {
            return;
        }
        kotlin.jvm.functions.Function0 action = item.onSelect;
        if (action != null) {
            action.invoke();
        } else {
            onItemClick(item);
        }
    }

    /** The currently highlighted item, or null when it is missing or a separator. */
    public final ListItem getSelectedItem() {
        // A non-null result is always a selectable row, never a caption.
        ListItem item = (ListItem) kotlin.collections.CollectionsKt.getOrNull(this.items, this.selectedIndex);
        return (item == null || item.checked) ? null : item;
    }

    /**
     * Called by draw only when getHeaderHeight is positive, with the band above the rows.
     */
    public void drawHeader(Canvas c, RectF area, TextMetrics m) {
    }

    /** First non-separator index from {@code index} on, or 0. */
    public final int findSelectable(int index) {
        // Searches forward only. A negative start, a start past the end, or no selectable row
        // ahead all give 0, even when row 0 is a caption.
        int i = index;
        while (i >= 0 && i < this.items.size()) {
            if (!this.items.get(i).checked) {
                return i;
            }
            i++;
        }
        return 0;
    }

    /** Shown in place of the list when there are no selectable items. */
    public String getEmptyText() {
        return this.emptyText;
    }
}
