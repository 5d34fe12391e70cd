/*
 * Number-entry screen that collects typed digits and symbols in `input` and recomputes a short
 * list of matching contacts after each edit. It draws the matches above the typed number. Matching
 * compares digit-only forms of the input against each contact's numbers and search keys. A contact
 * is preselected only when it matches by a key and no listed contact matches by number.
 * `selectedIndex` decides what gets used: a selected contact's matching number replaces the typed
 * text for display, dialing and the options menu, while -1 means the raw input is used. Up/down
 * moves the selection, while typing or erasing resets it and triggers a fresh search.
 */
package app.actions;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.Strings;
import app.calls.ContactItem;
import app.calls.ContactsProvider;
import format.PhoneUtilsKt;
import app.launcher.BaseKeyHandler;
import app.launcher.KeyCode;
import app.launcher.OptionItem;
import app.launcher.OptionList;
import app.launcher.SceneRenderer;
import app.launcher.TextMetrics;
import app.launcher.ThemePalette;
import app.launcher.Translator;

import com.belnovio.launcher.MainActivity;

import java.util.ArrayList;
import java.util.List;

public final class DialerSearchPage extends BaseKeyHandler {
    /**
     * Raw typed text, which may contain '+', '*', '#', 'p' and 'w'. Matching always works on a
     * digit-only copy of it.
     */
    public final StringBuilder input;
    /**
     * Index into `matches`; -1 means no contact is chosen and the typed number itself is used.
     */
    public int selectedIndex;
    public List matches;
    /**
     * Set by up/down navigation; while true, `updateMatches` keeps the user's choice instead of
     * recomputing the preselection.
     */
    public boolean selectionTouched;
    /**
     * Which of the four characters "*+pw" the last star press put at the end of `input`.
     */
    public int starCycle;
    public long lastStarTime;

    public DialerSearchPage(MainActivity host, String numberSeed) {
        super(host);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(host, "host");
        this.input = new StringBuilder(numberSeed);
        // Starts at -1 and is then filled by `updateMatches`, so a seeded number shows its matches
        // at once.
        this.matches = kotlin.collections.EmptyList.INSTANCE;
        this.selectedIndex = -1;
        updateMatches();
    }

    /**
     * A contact matches if any entry in `searchKeys` passes the `startsWith` test against the typed
     * digits.
     */
    public static boolean matchesAlias(ContactItem contact, String digits) {
        ArrayList keys = contact.searchKeys;
        for (Object key : keys) {
            if (kotlin.text.StringsKt.startsWith((String) key, digits, false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each stored number is reduced to digits first. The first test compares trunk-stripped forms
     * and needs at least 3 query digits. The second test uses the unstripped forms and needs at
     * least 5 typed digits.
     */
    public static boolean matchesNumber(ContactItem contact, String digits) {
        String normQuery = stripTrunkPrefix(digits);
        ArrayList numbers = contact.numbers;
        for (Object element : numbers) {
            String number = (String) element;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(number, "n");
            StringBuilder builder = new StringBuilder();
            int length = number.length();
            for (int i = 0; i < length; i++) {
                char ch = number.charAt(i);
                if (Character.isDigit(ch)) {
                    builder.append(ch);
                }
            }
            String digitsNumber = builder.toString();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(digitsNumber, "toString(...)");
            if ((normQuery.length() >= 3 && kotlin.text.StringsKt.startsWith(stripTrunkPrefix(digitsNumber), normQuery, false))
                    || (digits.length() >= 5 && kotlin.text.StringsKt.contains(digitsNumber, digits, false))) {
                return true;
            }
        }
        return false;
    }

    // numbers written with a leading 7 or 8 are compared without that prefix
    public static String stripTrunkPrefix(String number) {
        // A single "7" or "8" is returned unchanged, because the prefix is only dropped when more
        // characters follow.
        return number.length() > 1 && (number.charAt(0) == '7' || number.charAt(0) == '8') ? kotlin.text.StringsKt.drop(number, 1) : number;
    }

    /**
     * Returns the stored, formatted number rather than its digit-only form, so `draw` can find it
     * again with `numbers.indexOf`. If no number passes the `contains` or trunk-stripped test, it
     * falls back to `kotlin.collections.CollectionsKt.firstOrNull(numbers)`, and callers treat a null result as "use the typed input".
     */
    public final String findMatchingNumber(ContactItem contact) {
        String raw = this.input.toString();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(raw, "toString(...)");
        StringBuilder builder = new StringBuilder();
        int length = raw.length();
        for (int i = 0; i < length; i++) {
            char ch = raw.charAt(i);
            if (Character.isDigit(ch)) {
                builder.append(ch);
            }
        }
        String digits = builder.toString();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(digits, "toString(...)");
        ArrayList numbers = contact.numbers;
        for (Object element : numbers) {
            String number = (String) element;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(number, "n");
            StringBuilder numberBuilder = new StringBuilder();
            int numberLength = number.length();
            for (int i = 0; i < numberLength; i++) {
                char ch = number.charAt(i);
                if (Character.isDigit(ch)) {
                    numberBuilder.append(ch);
                }
            }
            String digitsNumber = numberBuilder.toString();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(digitsNumber, "toString(...)");
            if (kotlin.text.StringsKt.contains(digitsNumber, digits, false)
                    || (stripTrunkPrefix(digits).length() >= 3 && kotlin.text.StringsKt.startsWith(stripTrunkPrefix(digitsNumber), stripTrunkPrefix(digits), false))) {
                return number;
            }
        }
        return (String) kotlin.collections.CollectionsKt.firstOrNull(numbers);
    }

    public final void updateMatches() {
        String raw = this.input.toString();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(raw, "toString(...)");
        StringBuilder builder = new StringBuilder();
        int length = raw.length();
        for (int i = 0; i < length; i++) {
            char ch = raw.charAt(i);
            if (Character.isDigit(ch)) {
                builder.append(ch);
            }
        }
        String digits = builder.toString();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(digits, "toString(...)");
        List list = kotlin.collections.EmptyList.INSTANCE;
        // Searching starts at two digits, so a single digit yields no matches.
        if (digits.length() >= 2) {
            // service codes, pauses and waits disable the contact search
            boolean special = false;
            for (int i = 0; i < raw.length(); i++) {
                if (kotlin.text.StringsKt.contains("*#pw", raw.charAt(i), false)) {
                    special = true;
                    break;
                }
            }
            if (!special) {
                ArrayList found = new ArrayList<>();
                for (Object item : ContactsProvider.getContacts(this.host)) {
                    ContactItem contact = (ContactItem) item;
                    if (matchesNumber(contact, digits) || matchesAlias(contact, digits)) {
                        found.add(item);
                    }
                }
                // Found contacts are ordered by `ConversationComparator` (given this page and the
                // digits) through `PhoneAccountComparator`, then passed with 3 to `take`.
                ConversationComparator comparator = new ConversationComparator(this, digits);
                list = kotlin.collections.CollectionsKt.take(kotlin.collections.CollectionsKt.sortedWith(found, new PhoneAccountComparator(1, comparator)), 3);
            }
        }
        this.matches = list;
        if (!this.selectionTouched) {
            int index = -1;
            // Preselection needs at least 3 digits and a first digit other than 7 or 8. The raw
            // text must also fail the `startsWith` check against "+" and contain none of "*#pw".
            if (digits.length() >= 3 && !kotlin.text.StringsKt.startsWith(raw, "+", false) && digits.charAt(0) != '7' && digits.charAt(0) != '8') {
                boolean special = false;
                for (int i = 0; i < raw.length(); i++) {
                    if (kotlin.text.StringsKt.contains("*#pw", raw.charAt(i), false)) {
                        special = true;
                        break;
                    }
                }
                if (!special) {
                    boolean numberMatch = false;
                    for (Object item : this.matches) {
                        if (matchesNumber((ContactItem) item, digits)) {
                            numberMatch = true;
                            break;
                        }
                    }
                    // only a match by name keys is preselected
                    if (!numberMatch) {
                        int position = 0;
                        for (ContactItem contact : (List<ContactItem>) this.matches) {
                            if (matchesAlias(contact, digits)) {
                                index = position;
                                break;
                            }
                            position++;
                        }
                    }
                }
            }
            this.selectedIndex = index;
        }
        // Keeps a user-chosen index inside a list that just shrank; an empty list gives -1.
        if (this.selectedIndex >= this.matches.size()) {
            this.selectedIndex = this.matches.size() - 1;
        }
    }

    @Override
    public void draw(Canvas canvas, RectF listArea, TextMetrics metrics) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(canvas, "c");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(metrics, "m");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(listArea, "area");
        float top = listArea.top + metrics.spacing;
        float rowHeight = metrics.titleTextSize * 1.6f;
        Paint p = metrics.textPaint;
        Paint s = metrics.subPaint;
        if (!this.matches.isEmpty()) {
            s.setColor(ThemePalette.textColor);
            SceneRenderer.drawText(canvas, "Совпадения  ↑↓", listArea.left + metrics.padding, 1.2f * metrics.mediumTextSize + top, s);
            float rowTop = metrics.mediumTextSize * 1.8f + top;
            int index = 0;
            // Rows stack downward from below the header, each `rowHeight` (1.6 × title size) tall,
            // with the highlight, avatar, name and number drawn per row.
            for (Object item : this.matches) {
                ContactItem contact = (ContactItem) item;
                boolean selected = index == this.selectedIndex;
                if (selected) {
                    float left = listArea.left + metrics.spacing;
                    float right = listArea.right - metrics.spacing;
                    float bottom = rowTop + rowHeight;
                    Paint hp = ThemePalette.fillPaint;
                    hp.setColor(ThemePalette.nightMode ? -13668394 : ThemePalette.textColor);
                    hp.setAntiAlias(true);
                    float radius = metrics.spacing * 1.5f;
                    canvas.drawRoundRect(left, rowTop, right, bottom, radius, radius, hp);
                    hp.setAntiAlias(false);
                }
                float avatarSize = rowHeight - (3 * metrics.spacing);
                AvatarDrawer.drawAvatar(canvas, metrics, contact.sectionKey, avatarSize / 2 + (listArea.left + metrics.padding), rowHeight / 2 + rowTop, avatarSize, selected);
                float textX = metrics.padding * 2 + listArea.left + avatarSize;
                int color = selected ? ThemePalette.backgroundColor : ThemePalette.textColor;
                p.setColor(color);
                s.setColor(color);
                float availWidth = listArea.right - textX - metrics.padding;
                String name = contact.name;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(name, "text");
                String shown = Translator.translate(name);
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(shown, "t");
                // Names wider than the space beside the avatar are cut so that the kept text plus
                // "…" fits. A negative break index is treated as 0.
                if (!(p.measureText(shown) <= availWidth)) {
                    int breakIndex = p.breakText(shown, true, availWidth - p.measureText("…"), null);
                    if (breakIndex < 0) {
                        breakIndex = 0;
                    }
                    shown = Strings.substringConcat(shown, 0, breakIndex, "substring(...)", "…");
                }
                canvas.drawText(shown, textX, 0.45f * rowHeight + rowTop, p);
                canvas.drawText(PhoneUtilsKt.normalizePhoneNumber(findMatchingNumber(contact)), textX, 0.85f * rowHeight + rowTop, s);
                // Both paints come from shared `metrics`, so their colours are reset after every
                // row to keep the highlight colour from leaking.
                p.setColor(ThemePalette.textColor);
                s.setColor(ThemePalette.textColor);
                rowTop += rowHeight;
                index++;
            }
        }
        ContactItem selectedContact = (ContactItem) kotlin.collections.CollectionsKt.getOrNull(this.matches, this.selectedIndex);
        String raw;
        if (selectedContact == null || (raw = findMatchingNumber(selectedContact)) == null) {
            raw = this.input.toString();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(raw, "toString(...)");
        }
        // More than 14 characters drops the font from 2× to 1.5× the small text size, so long
        // numbers need fewer lines.
        String normalized = PhoneUtilsKt.normalizePhoneNumber(raw);
        float numberSize = normalized.length() > 14 ? metrics.smallTextSize * 1.5f : metrics.smallTextSize * 2;
        Paint numberPaint = ThemePalette.createTextPaintDefaults(numberSize, 0, Paint.Align.RIGHT, 2);
        float doublePadding = 2 * metrics.padding;
        int charsPerLine = Math.max(1, (int) ((listArea.width() - doublePadding) / numberPaint.measureText("0")));
        if (charsPerLine <= 0) {
            throw new IllegalArgumentException(Strings.wrapInt(charsPerLine, "size ", " must be greater than zero."));
        }
        // split the number into lines that fit the width
        int length = normalized.length();
        // Splits the number into chunks of `charsPerLine`. For example, 20 characters at 8 per
        // line gives a capacity of 2+1 = 3 and chunks [0,8), [8,16), [16,20).
        ArrayList lines = new ArrayList<>(length / charsPerLine + (length % charsPerLine == 0 ? 0 : 1));
        for (int start = 0; start >= 0 && start < length; start += charsPerLine) {
            int end = start + charsPerLine;
            if (end < 0 || end > length) {
                end = length;
            }
            CharSequence chunk = normalized.subSequence(start, end);
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(chunk, "it");
            lines.add(chunk.toString());
        }
        // Empty input still yields one blank line, so `y` moves up once and the name lines below
        // keep their position.
        List shownLines = lines.isEmpty() ? PhoneUtilsKt.singletonListOf("") : lines;
        float y = listArea.bottom - metrics.padding;
        // Lines pass through `reversed` and are drawn starting at the bottom edge, each 1.4 ×
        // `numberSize` above the previous one. `y` ends above the number block and anchors the
        // name, type label and hint.
        for (String line : (List<String>) kotlin.collections.CollectionsKt.reversed(shownLines)) {
            canvas.drawText(line, listArea.right - metrics.padding, y, numberPaint);
            y -= 1.4f * numberSize;
        }
        // Pairs a contact with the index of the number being shown: the selected contact with its
        // matching number's index (0 if not found), or else whatever `findContactByNumber` returns
        // for the typed text, which may be null.
        kotlin.Pair pair;
        if (selectedContact != null) {
            String number = findMatchingNumber(selectedContact);
            int indexOf = selectedContact.numbers.indexOf(number);
            Integer numIndex = indexOf < 0 ? 0 : indexOf;
            pair = new kotlin.Pair(selectedContact, numIndex);
        } else {
            String typed = this.input.toString();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(typed, "toString(...)");
            pair = TelephonyMediaUtils.findContactByNumber(this.host, typed);
        }
        // With a contact chosen, a truncated hint shows what was actually typed, because the
        // number block now shows the contact's number instead.
        if (selectedContact != null) {
            s.setTextAlign(Paint.Align.RIGHT);
            String hintText = "набрано " + this.input + "  ↓ — как есть";
            float usableW = listArea.width() - doublePadding;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(hintText, "text");
            String hint = Translator.translate(hintText);
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(hint, "t");
            if (!(s.measureText(hint) <= usableW)) {
                int breakIndex = s.breakText(hint, true, usableW - s.measureText("…"), null);
                hint = Strings.substringConcat(hint, 0, breakIndex < 0 ? 0 : breakIndex, "substring(...)", "…");
            }
            canvas.drawText(hint, listArea.right - metrics.padding, y - 1.7f * metrics.titleTextSize, s);
            s.setTextAlign(Paint.Align.LEFT);
        }
        if (pair != null) {
            ContactItem contact = (ContactItem) pair.getFirst();
            int numIndex = ((Number) pair.getSecond()).intValue();
            p.setTextAlign(Paint.Align.RIGHT);
            String rawName = contact.name;
            float usableW = listArea.width() - doublePadding;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(rawName, "text");
            String name = Translator.translate(rawName);
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(name, "t");
            if (!(p.measureText(name) <= usableW)) {
                int breakIndex = p.breakText(name, true, usableW - p.measureText("…"), null);
                name = Strings.substringConcat(name, 0, breakIndex < 0 ? 0 : breakIndex, "substring(...)", "…");
            }
            canvas.drawText(name, listArea.right - metrics.padding, y, p);
            s.setTextAlign(Paint.Align.RIGHT);
            // The type label for the chosen number sits between the name line and the hint.
            canvas.drawText(contact.getTypeLabel(numIndex), listArea.right - metrics.padding, y - metrics.titleTextSize * 0.8f, s);
            s.setTextAlign(Paint.Align.LEFT);
            p.setTextAlign(Paint.Align.LEFT);
        }
    }

    @Override
    public String getActionLabel() {
        return "Опции";
    }

    @Override
    public String getBackLabel() {
        return "Стереть";
    }

    @Override
    public String getHeaderTitle() {
        return "Набор номера";
    }

    @Override
    public boolean onKey(KeyCode key, boolean longPress) {
        // Dialing does not call `refresh`, because `dial` closes this screen.
        if (key == KeyCode.CALL || key == KeyCode.OK) {
            if (!longPress) {
                dial();
            }
        } else {
            if (key == KeyCode.UP) {
                if (!this.matches.isEmpty()) {
                    int current = this.selectedIndex;
                    // Moving up from "no selection" wraps to the last match.
                    if (current <= -1) {
                        current = this.matches.size();
                    }
                    this.selectedIndex = current - 1;
                    this.selectionTouched = true;
                }
            } else if (key == KeyCode.DOWN) {
                if (!this.matches.isEmpty()) {
                    // Moving down past the last match returns to -1, the typed number.
                    this.selectedIndex = this.selectedIndex < this.matches.size() - 1 ? this.selectedIndex + 1 : -1;
                    this.selectionTouched = true;
                }
            } else if (key == KeyCode.STAR) {
                // repeated presses within a second cycle the last character through * + p w
                long now = System.currentTimeMillis();
                // A new '*' is appended when more than a second has passed, the input is empty, or
                // the last character is not one of "*+pw". Otherwise the last character is
                // replaced with the next in the cycle; for example "12*" becomes "12+", then
                // "12p", then "12w", then "12*" again.
                if (now - this.lastStarTime >= 1000 || this.input.length() <= 0 || !kotlin.text.StringsKt.contains("*+pw", kotlin.text.StringsKt.last(this.input), false)) {
                    this.input.append('*');
                    this.starCycle = 0;
                } else {
                    this.starCycle = (this.starCycle + 1) % 4;
                    this.input.setCharAt(this.input.length() - 1, "*+pw".charAt(this.starCycle));
                }
                this.lastStarTime = now;
                updateMatches();
            } else if (key.isDigit() || key == KeyCode.POUND) {
                // Input is capped at 40 characters, but the selection is still reset and the
                // search rerun on every press.
                if (this.input.length() < 40) {
                    this.input.append(key.toChar());
                }
                this.selectedIndex = -1;
                this.selectionTouched = false;
                updateMatches();
            } else if (key == KeyCode.SOFT_R || key == KeyCode.CLEAR) {
                // Erasing the last character closes the screen instead of leaving an empty dialer
                // open.
                if (this.input.length() > 0) {
                    this.input.setLength(this.input.length() - 1);
                }
                if (this.input.length() == 0) {
                    this.host.popScreen();
                    return true;
                }
                this.selectedIndex = -1;
                this.selectionTouched = false;
                updateMatches();
            } else {
                return super.onKey(key, longPress);
            }
            refresh();
        }
        return true;
    }

    @Override
    public boolean isKeyHandled(KeyCode key) {
        // Only D0, SOFT_R and CLEAR are reported as handled here.
        return key == KeyCode.D0 || key == KeyCode.SOFT_R || key == KeyCode.CLEAR;
    }

    @Override
    public boolean isKeyConsumed(KeyCode key) {
        int ordinal = key.ordinal();
        // Ordinal 10 appends '+' and reruns the search, while ordinals 1 and 9 close the screen.
        // Every other key returns false and changes nothing.
        if (ordinal != 1 && ordinal != 9) {
            if (ordinal != 10) {
                return false;
            }
            this.input.append('+');
            updateMatches();
            refresh();
        } else {
            this.host.popScreen();
        }
        return true;
    }

    public final void dial() {
        ContactItem selected = (ContactItem) kotlin.collections.CollectionsKt.getOrNull(this.matches, this.selectedIndex);
        String number;
        // The selected contact's matching number takes priority over the typed text. An empty
        // result does nothing and keeps the screen open.
        if (selected == null || (number = findMatchingNumber(selected)) == null) {
            number = this.input.toString();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(number, "toString(...)");
        }
        if (number.length() == 0) {
            return;
        }
        MainActivity host = this.host;
        // The screen is closed before `handleDialCode` runs, using the host reference captured
        // beforehand.
        host.popScreen();
        TelephonyMediaUtils.handleDialCode(host, number);
    }

    @Override
    public void onAction() {
        // The number is resolved the same way as in `dial`, so "Сохранить" and "Сообщение" act on
        // the number currently shown.
        ContactItem selected = (ContactItem) kotlin.collections.CollectionsKt.getOrNull(this.matches, this.selectedIndex);
        String number;
        if (selected == null || (number = findMatchingNumber(selected)) == null) {
            number = this.input.toString();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(number, "toString(...)");
        }
        OptionItem[] items = new OptionItem[4];
        items[0] = new OptionItem("Вызвать", null, null, null, new DialerMenuAction(this, 0), 14);
        items[1] = new OptionItem("Сохранить", null, null, null, new NameEditTask(this, number, 0), 14);
        items[2] = new OptionItem("Сообщение", null, null, null, new NameEditTask(this, number, 1), 14);
        items[3] = new OptionItem("Пауза (p) / ожидание (w)", null, null, null, new DialerMenuAction(this, 1), 14);
        List list = kotlin.collections.CollectionsKt.listOf(items);
        MainActivity host = this.host;
        host.openScreen(new OptionList(host, "Опции", list, false, 8));
    }
}
