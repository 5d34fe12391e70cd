/*
 * Runs an on-screen calculator page driven by phone-style keys, keeping an expression as a list of
 * committed tokens plus the number being typed in `input`. Keys build the expression through
 * appendOperator, insertParenthesis, negate and commitInput. onOk evaluates the whole list into
 * `value` or `error` and records it in the stored history. While a result or error is set, most
 * editing calls first reset or commitValue so the next entry starts from the result. draw reads
 * these fields and the stored memory and history on every refresh to paint the seven-segment
 * display, status badges, expression lines, history rows and key hints.
 */
package app.actions;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.launcher.AppPrefs;
import app.launcher.BaseKeyHandler;
import app.launcher.DeferredTask2;
import app.launcher.KeyCode;
import app.launcher.OptionItem;
import app.launcher.OptionList;
import app.launcher.SceneRenderer;
import app.launcher.TextMetrics;
import app.launcher.ThemePalette;
import com.belnovio.launcher.MainActivity;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Also handles long presses, backspace, and the extra-functions menu that opens on cancel.
 */
public final class CalculatorPage extends BaseKeyHandler {
    /**
     * Completed tokens: numbers, operators, "(", ")" and "%". Numbers enter this list only through
     * commitInput, onOk or applyFunction.
     */
    public final ArrayList<String> tokens = new ArrayList<String>();
    /**
     * Number being typed. It may start with '-', hold one ',' as the decimal mark, or contain 'E'
     * when filled from formatResult.
     */
    public final StringBuilder input = new StringBuilder();
    /**
     * Result of the last onOk evaluation. Non-null means a result is shown, and the next digit
     * or comma starts over.
     */
    public BigDecimal value;
    public String error;
    /**
     * Operator and operand of a trailing "op number", so a second onOk re-applies them to the
     * result.
     */
    public List<String> repeatArgs;
    /**
     * Time of the last * press, compared against a 1500 ms window to decide whether * cycles the
     * operator.
     */
    public long lastStarTime;
    /**
     * Expression text shown above the result or error, with " =" appended in draw.
     */
    public String historyLine = "";

    public CalculatorPage(MainActivity host) {
        super(host);
    }

    /**
     * Wraps an action in a menu entry whose DeferredTask2 is bound to this page.
     */
    public static final OptionItem createButton(CalculatorPage page, String title, String subtitle, Function0 action) {
        return new OptionItem(title, subtitle, null, null, new DeferredTask2(page, action, 6), 12);
    }

    @Override
    public final String getOkLabel() {
        return "=";
    }

    @Override
    public final String getActionLabel() {
        return "Ещё";
    }

    @Override
    public final String getBackLabel() {
        // The back-key label switches from erase to leave once nothing is left to clear.
        return isCleared() ? "Назад" : "Стереть";
    }

    @Override
    public final String getHeaderTitle() {
        return "Калькулятор";
    }

    @Override
    public final String getStatus() {
        BigDecimal m;
        try {
            m = new BigDecimal(AppPrefs.getPrefs().getString("calc_mem", "0"));
        } catch (Exception e) {
            m = BigDecimal.ZERO;
        }
        // A stored memory value that is missing or unparsable counts as zero, so "M" shows only
        // for a non-zero memory.
        return m.signum() != 0 ? "M" : null;
    }

    /**
     * True only when nothing is typed, committed, computed or failed. onBack and isKeyConsumed
     * use this to decide whether to leave the page.
     */
    public final boolean isCleared() {
        return this.input.length() == 0 && this.tokens.isEmpty()
                && this.value == null && this.error == null;
    }

    @Override
    public final void draw(Canvas c, RectF area, TextMetrics m) {
        int textColor = ThemePalette.textColor;
        int dimColor = ThemePalette.blendColor(textColor, ThemePalette.backgroundColor, 0.45F);
        int faintColor = ThemePalette.blendColor(ThemePalette.textColor, ThemePalette.backgroundColor, 0.9F);
        Paint subPaint = m.subPaint;
        Paint textPaint = m.textPaint;
        float pad = m.padding;
        float left = area.left + pad;
        float right = area.right - pad;
        float width = right - left;
        float f18 = m.mediumTextSize;
        float lineStep = f18 * 1.5F;
        float halfPad = pad * 0.5F;
        float innerPad = 0.6F * pad;
        // Layout is built upward from the area bottom: two footer hint lines, then the display
        // panel, the status line above the digits, and the expression and history lines above the
        // panel.
        float panelBottom = area.bottom - (halfPad + lineStep * 2) - innerPad;
        float digitSize = width / 6.6F;
        float digitsY = panelBottom - 1.6F * pad;
        float gap = 0.9F * pad;
        float statusY = digitsY - 1.8F * digitSize - gap;
        float panelTop = statusY - f18 - pad * 0.7F;
        float spacing = m.spacing;
        float inset = spacing * 2;
        SceneRenderer.drawRoundedOutline(c, new RectF(inset + area.left, panelTop, area.right - inset, panelBottom), m);
        String inputShown = this.input.toString();
        String shown = inputShown.length() == 0 ? "" : Calculator.groupThousands(inputShown);
        String display;
        // Priority for the big display is error, then result, then typed input, then a live
        // preview of the committed tokens. A preview that evaluates to null shows "0".
        if (this.error != null) {
            display = "Err";
        } else if (this.value != null) {
            display = Calculator.groupThousands(Calculator.formatWithPrecision(this.value, 12));
        } else if (this.input.length() > 0) {
            StringBuilder sb = this.input;
            int count = 0;
            for (int i = 0; i < sb.length(); i++) {
                if (Character.isDigit(sb.charAt(i))) {
                    count++;
                }
            }
            // Long or exponent input is shown rounded
            if (count <= 15 && !StringsKt.contains(this.input, 'E', false)) {
                display = shown;
            } else {
                display = Calculator.groupThousands(Calculator.formatWithPrecision(Calculator.parseNumber(this.input.toString()), 12));
            }
        } else {
            BigDecimal pv = evaluate();
            if (pv != null) {
                display = Calculator.groupThousands(Calculator.formatWithPrecision(pv, 12));
                if (display == null) {
                    display = "0";
                }
            } else {
                display = "0";
            }
        }
        float maxDisplayWidth = width - 2 * pad;
        float displayWidth = SevenSegmentRenderer.textAdvance(display, digitSize);
        float digitsRight = right - innerPad;
        // If the digits would be wider than the panel, the digit size is scaled by the ratio. For
        // example, digitSize 50, display width 400 and allowed width 300 give 50 × 300 / 400 =
        // 37.5.
        SevenSegmentRenderer.drawDigits(c, display, digitsRight, digitsY,
                !(displayWidth <= maxDisplayWidth) ? digitSize * maxDisplayWidth / displayWidth : digitSize,
                textColor, faintColor);
        float lx = pad * 0.4F + left;
        subPaint.setTextAlign(Paint.Align.LEFT);
        int openCount = 0;
        for (String str : this.tokens) {
            if (Intrinsics.areEqual(str, "(") && (openCount = openCount + 1) < 0) {
                CollectionsKt.throwCountOverflow();
            }
        }
        int closeCount = 0;
        for (String str2 : this.tokens) {
            if (Intrinsics.areEqual(str2, ")") && (closeCount = closeCount + 1) < 0) {
                CollectionsKt.throwCountOverflow();
            }
        }
        // Count of "(" not yet matched by ")". onOk and insertParenthesis compute the same
        // count.
        int openParens = openCount - closeCount;
        BigDecimal memVal;
        try {
            String memory = AppPrefs.getPrefs().getString("calc_mem", "0");
            memVal = new BigDecimal(memory);
        } catch (Exception e) {
            memVal = BigDecimal.ZERO;
        }
        String mark = memVal.signum() != 0 ? "M" : null;
        // At most five "(" marks are drawn, and none once a result is shown.
        String parensPart = (openParens <= 0 || this.value != null) ? null : StringsKt.repeat("(", Math.min(openParens, 5));
        String trailingOp = CollectionsKt.lastOrNull(this.tokens);
        // The trailing operator is kept as a badge only while waiting for the next operand:
        // nothing typed and no result.
        if (trailingOp != null
                && Calculator.isOperator(trailingOp)
                && this.input.length() == 0
                && this.value == null) {
        } else {
            trailingOp = null;
        }
        // "−" is swapped for an ASCII hyphen in the badge. Memory mark, parentheses and operator
        // are then joined with two spaces, and absent parts are dropped.
        String badge = trailingOp != null && trailingOp.equals("−") ? "-" : trailingOp;
        String badgeText = CollectionsKt.joinToString(CollectionsKt.listOfNotNull(new String[]{mark, parensPart, badge}), "  ", "", "", -1, "...", null);
        if (badgeText.length() > 0) {
            c.drawText(badgeText, lx, statusY, subPaint);
        }
        String str4 = "= ";
        if (this.error != null) {
            subPaint.setTextAlign(Paint.Align.RIGHT);
            SceneRenderer.drawText(c, this.error, digitsRight, statusY, subPaint);
        } else if (this.value == null && this.input.length() > 0) {
            BigDecimal pv = evaluate();
            if (pv != null) {
                subPaint.setTextAlign(Paint.Align.RIGHT);
                subPaint.setColor(dimColor);
                String t = str4 + Calculator.groupThousands(Calculator.formatWithPrecision(pv, 12));
                float maxW = width * 0.7F;
                if (!(subPaint.measureText(t) <= maxW)) {
                    // breakText gives how many characters fit in the width left after the
                    // ellipsis. A negative count is clamped to zero before taking the substring.
                    int breakText = subPaint.breakText(t, true, maxW - subPaint.measureText("…"), null);
                    t = t.substring(0, breakText < 0 ? 0 : breakText) + "…";
                }
                c.drawText(t, digitsRight, statusY, subPaint);
                subPaint.setColor(textColor);
            }
        }
        // While editing, the line is the joined tokens plus the typed number. A space goes in
        // between unless the list is empty or ends with "(". After a result or error, the saved
        // historyLine plus " =" is used instead.
        String histBase = (this.value == null && this.error == null)
                ? StringsKt.trim((CharSequence) (Calculator.joinTokens(this.tokens) + (shown.length() > 0 ? ((!Intrinsics.areEqual(CollectionsKt.lastOrNull(this.tokens), "(") && !this.tokens.isEmpty()) ? " " : "") + shown : ""))).toString()
                : this.historyLine + " =";
        // The expression is wrapped by characters per line and capped at three lines.
        List<String> wrapped = histBase.length() == 0
                ? Collections.<String>emptyList()
                : CollectionsKt.take(SceneRenderer.splitLines(TextMetrics.getCharsPerWidth(width, textPaint), histBase), 3);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        float ly = panelTop - gap;
        // Lines are drawn bottom-up, so the last line comes first
        for (String line : CollectionsKt.reversed(wrapped)) {
            c.drawText(line, right, ly, textPaint);
            ly -= m.titleTextSize;
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
        // Extra gap under the expression lines only when some were drawn. The rows that fit above
        // are then counted by dividing the remaining height by the row height.
        ly -= (wrapped.isEmpty() ? 0.0F : innerPad);
        float rowH = f18 * 1.55F;
        int maxRows = (int) ((ly - area.top - halfPad) / rowH);
        List<Calculation> history = TelephonyMediaUtils.loadCalcHistory();
        // While a result is shown, the first stored history entry is skipped. Rows are capped at
        // maxRows, and a negative count is clamped to zero.
        List<Calculation> rows = CollectionsKt.take(this.value != null ? CollectionsKt.drop(history, 1) : history, Math.max(0, maxRows));
        if (!rows.isEmpty()) {
            ThemePalette.fillPaint.setColor(dimColor);
            float divY = ly + spacing;
            // Dashed divider: dashes spacing wide and half as tall, one every 3 × spacing across
            // the width.
            for (float x = left; x < right; x = 3 * spacing + x) {
                c.drawRect(x, divY, x + spacing, spacing * 0.5F + divY, ThemePalette.fillPaint);
            }
            subPaint.setTextAlign(Paint.Align.RIGHT);
            subPaint.setColor(dimColor);
            float hy = ly - inset;
            // Rows are reversed and drawn upward from the divider, so the first kept entry ends up
            // on the lowest row.
            for (Calculation e : CollectionsKt.reversed(rows)) {
                String t2 = e.expr + " = " + Calculator.groupThousands(e.result);
                if (!(subPaint.measureText(t2) <= width)) {
                    int fit = subPaint.breakText(t2, true, width - subPaint.measureText("…"), null);
                    if (fit < 0) {
                        fit = 0;
                    }
                    t2 = t2.substring(0, fit) + "…";
                }
                c.drawText(t2, right, hy, subPaint);
                hy -= rowH;
            }
            subPaint.setColor(textColor);
        }
        subPaint.setTextAlign(Paint.Align.CENTER);
        subPaint.setColor(dimColor);
        float footY = area.bottom - lineStep - halfPad;
        // Footer hints for short-press and long-press key meanings, centered on two lines.
        SceneRenderer.drawText(c, "* + - × ÷ ^   # запятая   ОК =", area.centerX(), footY, subPaint);
        SceneRenderer.drawText(c, "держать: * ±   # скобки", area.centerX(), lineStep + footY, subPaint);
        subPaint.setTextAlign(Paint.Align.LEFT);
        subPaint.setColor(textColor);
    }

    @Override
    public final boolean isKeyHandled(KeyCode key) {
        // Keys this page claims for itself, in addition to those it handles in onKey.
        return key == KeyCode.SOFT_R || key == KeyCode.CLEAR || key == KeyCode.STAR || key == KeyCode.POUND;
    }

    @Override
    public final boolean onKey(KeyCode code, boolean isHeld) {
        // Held repeats are swallowed here. Long-press actions are dispatched through isKeyConsumed
        // instead.
        if (isHeld) {
            return true;
        }
        if (code.isDigit()) {
            int digit = code.digit();
            // A digit after a result or error starts a fresh expression.
            if (this.value != null || this.error != null) {
                reset();
            }
            // A digit typed right after ")" or "%" gets an implicit "×". For example, "(2+3)" then
            // 4 becomes "(2+3) × 4".
            if (this.input.length() == 0) {
                Object obj = CollectionsKt.lastOrNull(this.tokens);
                if (Intrinsics.areEqual(obj, ")") || Intrinsics.areEqual(obj, "%")) {
                    this.tokens.add("×");
                }
            }
            String str = this.input.toString();
            // A lone leading zero is replaced rather than extended. "0" then 5 gives "5", and "-0"
            // then 5 trims to "-" and gives "-5".
            int hashCode = str.hashCode();
            if (hashCode != 48) {
                if (hashCode == 1443 && str.equals("-0")) {
                    this.input.setLength(1);
                }
            } else if (str.equals("0")) {
                this.input.setLength(0);
            }
            int digits = 0;
            for (int i = 0; i < this.input.length(); i++) {
                if (Character.isDigit(this.input.charAt(i))) {
                    digits++;
                }
            }
            // At most 15 digits are accepted. Further digits are ignored, while '-' and ',' do not
            // count toward the limit.
            if (digits < 15) {
                this.input.append(digit);
            }
        } else if (code == KeyCode.POUND) {
            if (this.value != null || this.error != null) {
                reset();
            }
            // A second comma, or a comma in exponent input, is ignored. The same implicit "×" rule
            // as for digits applies first.
            if (!StringsKt.contains(this.input, ',', false) && !StringsKt.contains(this.input, 'E', false)) {
                if (this.input.length() == 0) {
                    Object obj2 = CollectionsKt.lastOrNull(this.tokens);
                    if (Intrinsics.areEqual(obj2, ")") || Intrinsics.areEqual(obj2, "%")) {
                        this.tokens.add("×");
                    }
                }
                // An empty or lone-minus input gets a leading zero, so # gives "0," or "-0,".
                if (this.input.length() == 0 || Intrinsics.areEqual(this.input.toString(), "-")) {
                    this.input.append('0');
                }
                this.input.append(',');
            }
        } else if (code == KeyCode.STAR) {
            long now = System.currentTimeMillis();
            String obj3 = CollectionsKt.lastOrNull(this.tokens);
            // A quick repeated * cycles the trailing operator
            if (this.input.length() == 0 && this.value == null && obj3 != null && Calculator.isOperator(obj3) && now - this.lastStarTime < 1500L) {
                // The trailing operator is replaced by the next entry in Calculator.OPERATORS,
                // wrapping from the last back to the first.
                int pos = this.tokens.size() - 1;
                List<String> operators = Calculator.OPERATORS;
                this.tokens.set(pos, operators.get((operators.indexOf(obj3) + 1) % operators.size()));
            } else {
                appendOperator("+");
            }
            // Updated on every * press, so each press within 1500 ms of the previous one keeps
            // cycling.
            this.lastStarTime = now;
        } else if (code == KeyCode.UP) {
            appendOperator("+");
        } else if (code == KeyCode.DOWN) {
            appendOperator("−");
        } else if (code == KeyCode.LEFT) {
            appendOperator("×");
        } else if (code == KeyCode.RIGHT) {
            appendOperator("÷");
        } else if (code == KeyCode.CALL) {
            return true;
        } else {
            // Unhandled keys fall through to the base handler. No refresh happens in that case.
            return super.onKey(code, isHeld);
        }
        refresh();
        return true;
    }

    @Override
    public final boolean isKeyConsumed(KeyCode code) {
        // Long presses: ordinal 21 inserts a parenthesis, ordinal 20 toggles the sign
        int ordinal = code.ordinal();
        // For any other long press, a cleared page closes the screen, and otherwise all state is
        // reset.
        if (ordinal == 21) {
            insertParenthesis();
        } else if (ordinal != 20) {
            if (isCleared()) {
                this.host.popScreen();
                return true;
            }
            reset();
        } else {
            negate();
        }
        refresh();
        return true;
    }

    @Override
    public final void onOk() {
        // Evaluates the expression. An error is cleared instead, and a result without repeat
        // arguments only redraws.
        if (this.error != null) {
            reset();
        } else {
            BigDecimal current = this.value;
            if (current != null) {
                // With repeat arguments, tokens become result, operator and operand. For example,
                // 2 + 3 = 5, then again gives 5 + 3 = 8.
                List<String> repeat = this.repeatArgs;
                if (repeat == null) {
                    refresh();
                    return;
                }
                reset();
                this.tokens.add(Calculator.formatResult(current));
                this.tokens.addAll(repeat);
            }
            // Trailing operators and "(" are stripped so the list ends on an operand. "2 + ("
            // becomes "2".
            commitInput();
            while (!this.tokens.isEmpty() && (Calculator.isOperator(CollectionsKt.last(this.tokens)) || Intrinsics.areEqual(CollectionsKt.last(this.tokens), "("))) {
                this.tokens.remove(this.tokens.size() - 1);
            }
            if (!this.tokens.isEmpty()) {
                ArrayList<String> arrayList = this.tokens;
                int openCount = 0;
                for (String str : arrayList) {
                    if (Intrinsics.areEqual(str, "(") && (openCount = openCount + 1) < 0) {
                        CollectionsKt.throwCountOverflow();
                    }
                }
                ArrayList<String> arrayList2 = this.tokens;
                int closeCount = 0;
                for (String str2 : arrayList2) {
                    if (Intrinsics.areEqual(str2, ")") && (closeCount = closeCount + 1) < 0) {
                        CollectionsKt.throwCountOverflow();
                    }
                }
                // Each unmatched "(" is closed at the end, so "(2 + 3" is evaluated as "(2 + 3)".
                int unclosed = openCount - closeCount;
                for (int d = 0; d < unclosed; d++) {
                    this.tokens.add(")");
                }
                int n = this.tokens.size();
                // Remember a trailing "op number" so OK can repeat it
                if (n >= 3 && Calculator.looksNumeric(this.tokens.get(n - 1)) && Calculator.isOperator(this.tokens.get(n - 2)) && !this.tokens.contains("(")) {
                    // Stored only when the last two tokens are an operator and a number and no
                    // parentheses were used.
                    this.repeatArgs = CollectionsKt.listOf(this.tokens.get(n - 2), this.tokens.get(n - 1));
                } else {
                    this.repeatArgs = null;
                }
                String source = Calculator.joinTokens(this.tokens);
                try {
                    // A successful evaluation sets value and historyLine. The tokens stay, so
                    // onBack can return to editing them.
                    BigDecimal result = Calculator.evaluate(this.tokens);
                    this.value = result;
                    this.historyLine = source;
                    // A single-token expression, such as a lone number, is shown but not added to
                    // history.
                    if (n > 1) {
                        TelephonyMediaUtils.addToCalcHistory(source, Calculator.formatResult(result));
                    }
                } catch (ArithmeticException e) {
                    // Only a CalcOverflowException message is shown. Any other
                    // ArithmeticException, or a null message, uses the generic error text.
                    CalcOverflowException overflow = e instanceof CalcOverflowException ? (CalcOverflowException) e : null;
                    String message;
                    if (overflow == null || (message = overflow.getMessage()) == null) {
                        message = "Ошибка";
                    }
                    this.error = message;
                    this.historyLine = source;
                }
            }
        }
        refresh();
    }

    @Override
    public final void onBack() {
        // Backspace: leaves when cleared, otherwise removes the newest piece of state, one step
        // per press.
        if (isCleared()) {
            this.host.popScreen();
            return;
        }
        if (this.error != null) {
            reset();
        } else {
            // Dropping the result restores the still-present tokens for editing.
            if (this.value != null) {
                this.value = null;
                this.historyLine = "";
                if (!this.tokens.isEmpty() && Calculator.looksNumeric(CollectionsKt.last(this.tokens))) {
                    this.input.append(this.tokens.remove(this.tokens.size() - 1));
                }
            } else if (this.input.length() > 0) {
                this.input.setLength(this.input.length() - 1);
                // Collapses "-0" to "-", so deleting from "-0," ends on a bare minus instead of a
                // leftover zero.
                if (Intrinsics.areEqual(this.input.toString(), "-0")) {
                    this.input.setLength(1);
                }
            } else if (!this.tokens.isEmpty()) {
                // The last token is popped. If it is a number, it moves back into input for
                // further editing, while operators and parentheses are just dropped.
                String last = this.tokens.remove(this.tokens.size() - 1);
                if (Calculator.looksNumeric(last)) {
                    this.input.append(last);
                }
            }
        }
        refresh();
    }

    @Override
    public final void onAction() {
        BigDecimal m;
        try {
            String string = AppPrefs.getPrefs().getString("calc_mem", "0");
            m = new BigDecimal(string);
        } catch (Exception e) {
            m = BigDecimal.ZERO;
        }
        // Builds the extra-functions menu. The memory value read here labels the memory entries
        // and is captured by the MemoryAction instances.
        int historySize = TelephonyMediaUtils.loadCalcHistory().size();
        CalcKeyAction calcKeyAction = new CalcKeyAction(this, 0);
        CalcKeyAction calcKeyAction2 = new CalcKeyAction(this, 1);
        CalcKeyAction calcKeyAction3 = new CalcKeyAction(this, 2);
        CalcKeyAction calcKeyAction4 = new CalcKeyAction(this, 3);
        CalcKeyAction calcKeyAction5 = new CalcKeyAction(this, 4);
        CalcKeyAction calcKeyAction6 = new CalcKeyAction(this, 5);
        CalcKeyAction calcKeyAction7 = new CalcKeyAction(this, 6);
        CalcKeyAction calcKeyAction8 = new CalcKeyAction(this, 7);
        CalcKeyAction calcKeyAction9 = new CalcKeyAction(this, 8);
        CalcKeyAction calcKeyAction10 = new CalcKeyAction(this, 9);
        // MemoryAction index 0 and 1 serve the add and subtract entries, and index 2 serves
        // recall.
        MemoryAction memoryAction = new MemoryAction(this, m, 0);
        MemoryAction memoryAction2 = new MemoryAction(this, m, 1);
        // listOfNotNull drops the recall and clear entries when memory is zero.
        this.host.openScreen(new OptionList(this.host, "Ещё", CollectionsKt.listOfNotNull(new OptionItem[]{createButton(this, "Скобки ( )", "или удерживайте #", calcKeyAction), createButton(this, "Процент %", "200 + 10% = 220", calcKeyAction6), createButton(this, "Корень", null, calcKeyAction7), createButton(this, "Квадрат", null, calcKeyAction8), createButton(this, "Степень ^", "или * пять раз подряд", calcKeyAction9), createButton(this, "1 / x", null, calcKeyAction10), createButton(this, "Сменить знак ±", "или удерживайте *", calcKeyAction2), createButton(this, "M+ прибавить к памяти", m.signum() != 0 ? "в памяти: " + Calculator.groupThousands(Calculator.formatWithPrecision(m, 12)) : null, memoryAction), createButton(this, "M- вычесть из памяти", null, memoryAction2), m.signum() != 0 ? createButton(this, "MR взять из памяти", Calculator.groupThousands(Calculator.formatWithPrecision(m, 12)), new MemoryAction(this, m, 2)) : null, m.signum() != 0 ? createButton(this, "MC очистить память", null, new CalcMemoryClear(0)) : null, createButton(this, "История", historySize > 0 ? "примеров: " + historySize : "пока пусто", calcKeyAction3), createButton(this, "Конвертер величин", "длина, вес, объём, температура…", calcKeyAction4), createButton(this, "Курсы валют", "ЦБ РФ, рубль и 40+ валют", calcKeyAction5)}), true));
    }

    public final void commitInput() {
        // Moves the typed number into the token list. Empty input is a no-op.
        if (this.input.length() == 0) {
            return;
        }
        String text = this.input.toString();
        // Trailing commas are trimmed, so "12," commits as "12".
        String textToken = StringsKt.trimEnd(text, ',');
        this.input.setLength(0);
        // A bare minus, or text that is empty after trimming, is discarded instead of committed.
        if (!Intrinsics.areEqual(textToken, "-") && textToken.length() > 0) {
            this.tokens.add(textToken);
        }
    }

    /**
     * Clears all expression state. repeatArgs and lastStarTime are kept.
     */
    public final void reset() {
        this.tokens.clear();
        this.input.setLength(0);
        this.value = null;
        this.error = null;
        this.historyLine = "";
    }

    /**
     * Turns a shown result into editable input so the next operator or function chains onto it.
     * Without a result it does nothing.
     */
    public final void commitValue() {
        BigDecimal rv = this.value;
        if (rv == null) {
            return;
        }
        // reset also clears the tokens, so "2 + 3 = 5" then "+" leaves only "5 +".
        reset();
        this.input.append(Calculator.formatResult(rv));
    }

    /**
     * Ignored while an error is shown.
     */
    public final void appendOperator(String op) {
        if (this.error != null) {
            return;
        }
        commitValue();
        // With only a minus typed, "+" cancels the minus and any other operator is ignored.
        if (Intrinsics.areEqual(this.input.toString(), "-")) {
            if (op.equals("+")) {
                this.input.setLength(0);
                return;
            }
            return;
        }
        commitInput();
        String previous = CollectionsKt.lastOrNull(this.tokens);
        // At the start or right after "(", only "−" has an effect, by starting a negative number.
        // Other operators are dropped.
        if (previous == null || previous.equals("(")) {
            if (op.equals("−")) {
                this.input.append('-');
            }
        } else if (Calculator.isOperator(previous)) {
            this.tokens.set(this.tokens.size() - 1, op);
        } else {
            this.tokens.add(op);
        }
    }

    /**
     * One key both opens and closes groups depending on context. Ignored while an error is shown.
     */
    public final void insertParenthesis() {
        if (this.error != null) {
            return;
        }
        commitValue();
        ArrayList<String> arrayList = this.tokens;
        int openCount = 0;
        for (String str : arrayList) {
            if (Intrinsics.areEqual(str, "(") && (openCount = openCount + 1) < 0) {
                CollectionsKt.throwCountOverflow();
            }
        }
        ArrayList<String> arrayList2 = this.tokens;
        int closeCount = 0;
        for (String str2 : arrayList2) {
            if (Intrinsics.areEqual(str2, ")") && (closeCount = closeCount + 1) < 0) {
                CollectionsKt.throwCountOverflow();
            }
        }
        int unclosed = openCount - closeCount;
        String previous = CollectionsKt.lastOrNull(this.tokens);
        // With no operand pending (empty list, after "(" or after an operator), a new group opens.
        if (this.input.length() == 0 && (previous == null || previous.equals("(") || Calculator.isOperator(previous))) {
            this.tokens.add("(");
        } else if (Intrinsics.areEqual(this.input.toString(), "-")) {
            this.input.setLength(0);
            this.tokens.add("−");
            this.tokens.add("(");
        } else if (unclosed > 0) {
            commitInput();
            this.tokens.add(")");
        } else {
            commitInput();
            this.tokens.add("×");
            this.tokens.add("(");
        }
    }

    /**
     * Toggles a leading minus on the typed number. A shown result is first made editable by
     * commitValue.
     */
    public final void negate() {
        if (this.error != null) {
            return;
        }
        commitValue();
        // Empty input becomes "-", ready for a negative number.
        if (this.input.length() == 0) {
            this.input.append('-');
        } else if (this.input.charAt(0) == '-') {
            this.input.deleteCharAt(0);
        } else {
            this.input.insert(0, '-');
        }
    }

    /**
     * Applies a unary function to the first available target. Ignored while an error is shown.
     */
    public final void applyFunction(Function1<? super BigDecimal, ? extends BigDecimal> fn) {
        if (this.error != null) {
            return;
        }
        try {
            // A shown result is replaced by fn(result) as new editable input, and the old tokens
            // are cleared.
            if (this.value != null) {
                BigDecimal r = fn.invoke(this.value);
                reset();
                this.input.append(Calculator.formatResult(r));
                return;
            }
            // The typed number, unless it is a bare minus, is replaced in place by fn(number).
            if (this.input.length() > 0 && !Intrinsics.areEqual(this.input.toString(), "-")) {
                String sb = this.input.toString();
                BigDecimal r2 = fn.invoke(Calculator.parseNumber(sb));
                this.input.setLength(0);
                this.input.append(Calculator.formatResult(r2));
                return;
            }
            if (Intrinsics.areEqual(CollectionsKt.lastOrNull(this.tokens), ")")) {
                // Find the "(" that opens the trailing group
                int start = -1;
                // Walks back from the end, counting ")" up and "(" down until the depth returns to
                // zero. For "2 × ( 3 + ( 1 ) )", it stops at index 2.
                int i = this.tokens.size() - 1;
                if (i >= 0) {
                    int depth = 0;
                    while (true) {
                        if (Intrinsics.areEqual(this.tokens.get(i), ")")) {
                            depth++;
                        } else if (Intrinsics.areEqual(this.tokens.get(i), "(") && (depth = depth - 1) == 0) {
                            start = i;
                            break;
                        }
                        if (i == 0) {
                            break;
                        } else {
                            i--;
                        }
                    }
                }
                // With unbalanced parentheses, no matching "(" is found and nothing changes.
                if (start < 0) {
                    return;
                }
                // The group, including both parentheses, is evaluated and then removed. fn of its
                // value becomes the typed input.
                BigDecimal r3 = fn.invoke(Calculator.evaluate(CollectionsKt.toList(this.tokens.subList(start, this.tokens.size()))));
                while (this.tokens.size() > start) {
                    this.tokens.remove(this.tokens.size() - 1);
                }
                this.input.append(Calculator.formatResult(r3));
                return;
            }
            // With no result, number or trailing group, a toast asks for a number first.
            MainActivity.showToast(this.host, "Сначала наберите число", 1500L, 4);
        } catch (ArithmeticException e) {
            // On failure, the error message is set and historyLine records the tokens plus any
            // typed text.
            CalcOverflowException overflow = e instanceof CalcOverflowException ? (CalcOverflowException) e : null;
            String message;
            if (overflow == null || (message = overflow.getMessage()) == null) {
                message = "Ошибка";
            }
            this.error = message;
            String sb2 = this.input.toString();
            ArrayList<String> all = new ArrayList<String>(this.tokens);
            if (sb2.length() > 0) {
                all.add(sb2);
            }
            this.historyLine = Calculator.joinTokens(all);
        }
    }

    /**
     * Prefers the shown result, then the typed number, then a preview of the whole expression.
     * Returns null if none yields a value.
     */
    public final BigDecimal currentValue() {
        BigDecimal result = this.value;
        if (result == null) {
            String text = this.input.toString();
            if (text.length() <= 0 || text.equals("-")) {
                text = null;
            }
            if (text != null) {
                result = Calculator.parseNumber(text);
            } else {
                result = null;
            }
            // Falls back to evaluate() if input is empty, a bare minus, or parses to null.
            if (result == null) {
                result = evaluate();
            }
        }
        return result;
    }

    /**
     * Puts an external value in as the typed number, replacing any typed input. A result or error
     * is cleared first.
     */
    public final void enterValue(BigDecimal v) {
        if (this.value != null || this.error != null) {
            reset();
        }
        this.input.setLength(0);
        String previous = CollectionsKt.lastOrNull(this.tokens);
        // An implicit "×" is added after ")", "%" or a number token, so the value becomes a new
        // factor.
        if (Intrinsics.areEqual(previous, ")") || Intrinsics.areEqual(previous, "%")) {
            this.tokens.add("×");
        } else if (previous != null && Calculator.looksNumeric(previous)) {
            this.tokens.add("×");
        }
        this.input.append(Calculator.formatResult(v));
        refresh();
    }

    /**
     * Preview evaluation used by draw and currentValue. Nothing is committed or changed.
     */
    public final BigDecimal evaluate() {
        String source = this.input.toString();
        BigDecimal bigDecimal = null;
        if (!(source.length() > 0) || Intrinsics.areEqual(source, "-")) {
            source = null;
        }
        // Trailing commas are dropped and a bare minus is ignored, so "12," previews as 12.
        String trimmed = source != null ? StringsKt.trimEnd(source, ',') : null;
        ArrayList<String> preview = new ArrayList<String>(this.tokens);
        if (trimmed != null) {
            preview.add(trimmed);
        }
        if (!preview.isEmpty()) {
            // Only a real expression gets a preview result
            for (String token : preview) {
                if (!Calculator.isOperator(token) && !token.equals("%") && !token.equals("(")) {
                    continue;
                }
                // Evaluates once the first operator, "%" or "(" is found. Any ArithmeticException
                // yields null, so a failing preview shows nothing rather than an error.
                try {
                    return Calculator.evaluate(preview);
                } catch (ArithmeticException e) {
                    return bigDecimal;
                }
            }
        }
        return bigDecimal;
    }
}
