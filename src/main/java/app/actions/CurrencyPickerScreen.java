/*
 * Lets the user type an amount in one currency from a list and see it converted into every other
 * currency, drawn as a seven-segment amount above a scrollable list of converted rows. Number keys
 * edit the text in input, LEFT/RIGHT change the source currency and UP/DOWN move a cursor over the
 * other currencies. Every conversion goes through convertValue, which chains the source item's
 * primaryAction and the target item's secondaryAction. onOk makes the focused currency the new
 * source and carries the converted amount into it. onAction closes the screen and hands the
 * converted value to onPick.
 */
package app.actions;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.Strings;
import app.launcher.BaseKeyHandler;
import app.launcher.KeyCode;
import app.launcher.TextMetrics;
import app.launcher.ThemePalette;

import com.belnovio.launcher.MainActivity;

import format.PhoneUtilsKt;

import kotlin.collections.CollectionsKt;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.IntRange;

import kotlin.text.StringsKt;

public final class CurrencyPickerScreen extends BaseKeyHandler {

   public final String title;

   public final List items;

   public final String footer;

   public final Function1 onPick;

   /**
    * Number of decimal places used when draw formats the converted value of each listed currency.
    */
   public final int decimals;

   /**
    * Index into items of the currency the typed amount is in; LEFT/RIGHT wrap it with modulo so it
    * stays in range.
    */
   public int selectedIndex;

   /**
    * Typed amount as text: an optional leading '-', digits and at most one ',' as the decimal
    * separator; it starts as "1".
    */
   public final StringBuilder input;

   /**
    * Position within the list from getOtherIndices, not an index into items, so it must be reset
    * whenever selectedIndex changes.
    */
   public int cursorIndex;

   /**
    * First visible row of the list; draw adjusts it so the cursor row stays on screen.
    */
   public int scrollOffset;

   public CurrencyPickerScreen(MainActivity host, String title, List items, String footer, Function1 onPick, int initialIndex, int decimals) {
      super(host);
      Intrinsics.checkNotNullParameter(host, "host");
      Intrinsics.checkNotNullParameter(onPick, "pick");
      this.title = title;
      this.items = items;
      this.footer = footer;
      this.onPick = onPick;
      this.decimals = decimals;
      // Clamps the starting currency into the valid index range of items.
      this.selectedIndex = PhoneUtilsKt.coerceIn(initialIndex, 0, items.size() - 1);
      this.input = new StringBuilder("1");
   }

   @Override
   public final String getOkLabel() {
      return "Взять";
   }

   @Override
   public final String getActionLabel() {
      return "Вставить";
   }

   @Override
   public final String getBackLabel() {
      return this.input.length() == 0 ? "Назад" : "Стереть";
   }

   @Override
   public final String getHeaderTitle() {
      return this.title;
   }

   @Override
   public final String getStatus() {
      return this.footer;
   }

   @Override
   public final boolean onKey(KeyCode key, boolean isLongPress) {
      int n = this.getOtherIndices().size();
      if (key.isDigit() && !isLongPress) {
         // A lone "0" is dropped so the next digit replaces it instead of producing a leading
         // zero.
         if (Intrinsics.areEqual(this.input.toString(), "0")) {
            this.input.setLength(0);
         }

         // Cutting "-0" to "-" keeps the sign while the digit replaces the zero.
         if (Intrinsics.areEqual(this.input.toString(), "-0")) {
            this.input.setLength(1);
         }

         // Only digits count toward the limit, so the sign and comma are ignored: "-12,5" counts
         // as 3.
         int digitCount = 0;
         for (int i = 0; i < this.input.length(); ++i) {
            if (Character.isDigit(this.input.charAt(i))) {
               ++digitCount;
            }
         }

         // Keys past 15 digits are ignored, keeping the value within what the 12 and 15 digit
         // rounding later keeps.
         if (digitCount < 15) {
            this.input.append(key.digit());
         }
      } else if (key == KeyCode.POUND && !isLongPress) {
         // A second comma is never added; an empty or sign-only input gets a leading zero, giving
         // "0," or "-0,".
         if (!StringsKt.contains(this.input, ',', false)) {
            if (this.input.length() == 0 || Intrinsics.areEqual(this.input.toString(), "-")) {
               this.input.append('0');
            }

            this.input.append(',');
         }
      } else if (key == KeyCode.STAR && !isLongPress) {
         // STAR toggles the leading minus sign on and off.
         if (StringsKt.startsWith(this.input, "-", false)) {
            this.input.deleteCharAt(0);
         } else {
            this.input.insert(0, '-');
         }
      } else {
         List items = this.items;
         if (key == KeyCode.LEFT) {
            // Adding size before subtracting keeps the result non-negative: with 5 items, index 0
            // wraps to 4.
            this.selectedIndex = (items.size() + this.selectedIndex - 1) % items.size();
            // The other-currency list now has a different content, so the cursor and scroll start
            // again at the top.
            this.cursorIndex = 0;
            this.scrollOffset = 0;
         } else if (key == KeyCode.RIGHT) {
            this.selectedIndex = (this.selectedIndex + 1) % items.size();
            this.cursorIndex = 0;
            this.scrollOffset = 0;
         } else if (key == KeyCode.UP) {
            // Moves within the list of other currencies and wraps at both ends.
            this.cursorIndex = n == 0 ? 0 : (this.cursorIndex + n - 1) % n;
         } else if (key == KeyCode.DOWN) {
            this.cursorIndex = n == 0 ? 0 : (this.cursorIndex + 1) % n;
         } else {
            // CALL is consumed without a refresh; every other unhandled key goes to the base
            // handler.
            if (key == KeyCode.CALL) {
               return true;
            }

            return super.onKey(key, isLongPress);
         }
      }

      // Every handled key ends with a refresh, so the amount and all converted rows are redrawn.
      this.refresh();
      return true;
   }

   @Override
   public final boolean isKeyConsumed(KeyCode key) {
      // Clears a non-empty amount in one step and closes the screen only when the amount is
      // already empty.
      if (this.input.length() == 0) {
         this.host.popScreen();
      } else {
         this.input.setLength(0);
         this.refresh();
      }

      return true;
   }

   @Override
   public final void onOk() {
      // getOrNull gives null when the cursor is past the list, and then nothing happens.
      Integer position = (Integer) CollectionsKt.getOrNull(this.getOtherIndices(), this.cursorIndex);
      if (position != null) {
         int otherIndex = position;
         BigDecimal converted = this.convertValue(otherIndex);
         // A failed conversion leaves the screen unchanged.
         if (converted == null) {
            return;
         }
         this.selectedIndex = otherIndex;
         this.cursorIndex = 0;
         this.scrollOffset = 0;
         this.input.setLength(0);
         // The converted amount becomes the new input, rounded to 12 significant digits for
         // display.
         BigDecimal rounded = converted.round(new MathContext(12, RoundingMode.HALF_UP));
         Intrinsics.checkNotNullExpressionValue(rounded, "round(...)");
         this.input.append(Calculator.formatResult(rounded));
         this.refresh();
      }
   }

   @Override
   public final void onAction() {
      // Uses the same conversion as onOk, but returns the value to onPick instead of editing it.
      Integer position = (Integer) CollectionsKt.getOrNull(this.getOtherIndices(), this.cursorIndex);
      if (position != null) {
         BigDecimal converted = this.convertValue(position);
         if (converted == null) {
            return;
         }
         MainActivity host = this.host;
         // Closes this screen and, if a ConverterPage is now on top, closes that too before onPick
         // runs.
         host.popScreen();
         if (host.currentScreen() instanceof ConverterPage) {
            host.popScreen();
         }

         // The value passed on is rounded to 15 significant digits, finer than the 12 used when
         // staying on the screen.
         BigDecimal rounded = converted.round(new MathContext(15, RoundingMode.HALF_UP));
         Intrinsics.checkNotNullExpressionValue(rounded, "round(...)");
         this.onPick.invoke(rounded);
      }
   }

   @Override
   public final void onBack() {
      // Works as backspace: removes the last character, or closes the screen when nothing is left.
      if (this.input.length() == 0) {
         this.host.popScreen();
      } else {
         this.input.setLength(this.input.length() - 1);
         this.refresh();
      }
   }

   @Override
   public final boolean isKeyHandled(KeyCode key) {
      return key == KeyCode.SOFT_R || key == KeyCode.CLEAR;
   }

   @Override
   public final void draw(Canvas c, RectF area, TextMetrics m) {
      Intrinsics.checkNotNullParameter(c, "c");
      Intrinsics.checkNotNullParameter(m, "m");
      Intrinsics.checkNotNullParameter(area, "area");
      int textColor = ThemePalette.textColor;
      int infoColor = ThemePalette.blendColor(textColor, ThemePalette.backgroundColor, 0.9F);
      Paint paint = m.textPaint;
      float pad = m.padding;
      float left = area.left + pad;
      float right = area.right - pad;
      float contentW = right - left;
      float rowH = m.titleTextSize;
      float y = area.top + rowH * 0.85F;
      paint.setTextAlign(Paint.Align.CENTER);
      // Falls back to ASCII arrows when the font has no glyph for the triangles.
      String leftArrow = paint.hasGlyph("◄") ? "◄" : "<";
      String rightArrow = paint.hasGlyph("►") ? "►" : ">";
      float cw = m.charWidth;
      c.drawText(leftArrow, left + cw * 0.5F, y, paint);
      c.drawText(rightArrow, right - cw * 0.5F, y, paint);
      String name = ((NamedAction) this.items.get(this.selectedIndex)).name;
      // Reserves three character widths for the arrows at both edges before truncating the name.
      float maxNameW = contentW - cw * 3;
      Intrinsics.checkNotNullParameter(name, "t");
      if (!(paint.measureText(name) <= maxNameW)) {
         // breakText finds how many characters fit in the width left after the ellipsis; a
         // negative count becomes zero.
         int fit = paint.breakText(name, true, maxNameW - paint.measureText("…"), null);
         name = Strings.substringConcat(name, 0, fit < 0 ? 0 : fit, "substring(...)", "…");
      }

      c.drawText(name, area.centerX(), y, paint);
      paint.setTextAlign(Paint.Align.LEFT);
      String amount;
      // An empty input is shown as "0", while convertValue also treats it as zero.
      if (this.input.length() == 0) {
         amount = "0";
      } else {
         String raw = this.input.toString();
         Intrinsics.checkNotNullExpressionValue(raw, "toString(...)");
         amount = Calculator.groupThousands(raw);
      }

      // Eleven digit cells fill the width; if the grouped amount is wider, the size is scaled
      // down, so contentW 330, cell 30 and advance 440 give 30 × 330 / 440 = 22.5.
      float digitW = contentW / 11.0F;
      Intrinsics.checkNotNullParameter(amount, "s");
      float advance = SevenSegmentRenderer.textAdvance(amount, digitW);
      // shrink the digits when the amount does not fit the width
      float digitH = !(advance <= contentW) ? digitW * contentW / advance : digitW;
      y = digitH * 1.8F + (y + pad);
      SevenSegmentRenderer.drawDigits(c, amount, right, y, digitH, textColor, infoColor);
      y += pad * 1.6F;
      Paint fill = ThemePalette.fillPaint;
      fill.setColor(textColor);
      float lineH = m.spacing;
      // Draws a separator bar between the amount and the list.
      c.drawRect(left, y, right, lineH * 0.75F + y, fill);
      y += pad * 0.6F;
      ArrayList others = this.getOtherIndices();
      // Number of list rows that fit below the separator, with at least one.
      int rows = Math.max(1, (int) ((area.bottom - y) / rowH));
      int cursor = this.cursorIndex;
      // Scrolls so the cursor stays visible: with 4 rows, cursor 5 and offset 0, the offset
      // becomes 5 − 4 + 1 = 2.
      if (cursor < this.scrollOffset) {
         this.scrollOffset = cursor;
      }

      if (cursor >= this.scrollOffset + rows) {
         this.scrollOffset = cursor - rows + 1;
      }

      // i is a position in the list of other currencies, and idx is the matching index into items.
      for (int i = this.scrollOffset; i < Math.min(others.size(), this.scrollOffset + rows); ++i) {
         int idx = ((Number) others.get(i)).intValue();
         boolean focused = i == this.cursorIndex;
         if (focused) {
            float leftHi = area.left + lineH;
            float rightHi = area.right - lineH;
            float bottomHi = y + rowH;
            Paint p = ThemePalette.fillPaint;
            // fixed highlight colour in night mode
            p.setColor(ThemePalette.nightMode ? -13668394 : ThemePalette.textColor);
            p.setAntiAlias(true);
            float radius = lineH * 1.5F;
            c.drawRoundRect(leftHi, y, rightHi, bottomHi, radius, radius, p);
            p.setAntiAlias(false);
         }

         // The focused row is drawn in the background colour over its highlight; the colour is
         // reset to textColor at the end of the row.
         paint.setColor(focused ? ThemePalette.backgroundColor : textColor);
         float baseline = (rowH + m.smallTextSize) / 2.0F + y - lineH;
         BigDecimal value = this.convertValue(idx);
         String valueText;
         if (value != null) {
            // A failed conversion or a null formatted string shows a dash instead of a number.
            valueText = Calculator.groupThousands(Calculator.formatWithPrecision(value, this.decimals));
            if (valueText == null) {
               valueText = "—";
            }
         } else {
            valueText = "—";
         }

         paint.setTextAlign(Paint.Align.RIGHT);
         float valW = paint.measureText(valueText);
         c.drawText(valueText, right, baseline, paint);
         paint.setTextAlign(Paint.Align.LEFT);
         String rowName = ((NamedAction) this.items.get(idx)).name;
         // The name gets only the width left of the right-aligned value plus padding, and is cut
         // with an ellipsis if longer.
         float maxRowW = contentW - valW - pad;
         Intrinsics.checkNotNullParameter(rowName, "t");
         if (!(paint.measureText(rowName) <= maxRowW)) {
            int fit = paint.breakText(rowName, true, maxRowW - paint.measureText("…"), null);
            if (fit < 0) {
               fit = 0;
            }

            rowName = Strings.substringConcat(rowName, 0, fit, "substring(...)", "…");
         }

         c.drawText(rowName, left, baseline, paint);
         paint.setColor(textColor);
         y += rowH;
      }
   }

   // converts the typed amount from the selected currency into the one at idx; null when it cannot be computed
   public final BigDecimal convertValue(int idx) {
      // Gives null when the arithmetic throws ArithmeticException, which includes
      // CalcOverflowException.
      List items = this.items;
      BigDecimal result = null;
      try {
         Function1 fromBase = ((NamedAction) items.get(idx)).secondaryAction;
         // The typed amount goes through the selected item's primaryAction first, then through the
         // target item's secondaryAction.
         Function1 toBase = ((NamedAction) items.get(this.selectedIndex)).primaryAction;
         String text = this.input.toString();
         result = (BigDecimal) fromBase.invoke(toBase.invoke(Calculator.parseNumber(text.length() == 0 ? "0" : text)));
      } catch (ArithmeticException e) {
      }

      return result;
   }

   /**
    * Lists all indices of items in ascending order except selectedIndex; for three items with
    * index 1 selected it gives [0, 2].
    */
   public final ArrayList getOtherIndices() {
      IntRange indices = CollectionsKt.getIndices(this.items);
      ArrayList others = new ArrayList<>();
      Iterator iterator = indices.iterator();

      while (iterator.hasNext()) {
         Object index = iterator.next();
         if (((Number) index).intValue() != this.selectedIndex) {
            others.add(index);
         }
      }

      return others;
   }
}
