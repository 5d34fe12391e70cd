/*
 * Guided key assignment that walks KeyMap.defaultKeys in order and binds, for each entry, the next
 * raw key code the user presses. Each binding is stored under "key_" plus the KeyCode name, and
 * KeyMap is then reloaded. A tick runnable is posted one second after start and after each step,
 * with countdown reset to 8 and shown in the skip line. advance moves to the next entry and ends
 * the screen after the last one. Digit, star and pound keys cannot be bound.
 */
package app.actions;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.KeyEvent;

import app.KeyEventListener;
import app.Strings;
import app.launcher.AppPrefs;
import app.launcher.BaseKeyHandler;
import app.launcher.KeyCode;
import app.launcher.KeyMap;
import app.launcher.SceneRenderer;
import app.launcher.TextMetrics;
import app.launcher.Translator;
import app.launcher.ValueMapper;
import com.belnovio.launcher.MainActivity;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class KeyBindScreen extends BaseKeyHandler implements KeyEventListener {
    /**
     * Seconds shown in the skip line; advance sets it back to 8 for each new entry.
     */
    public int countdown = 8;
    public final TickRunnable tick = new TickRunnable(4, this, super.host);
    /**
     * Raw Android key codes that onKey refuses to bind.
     */
    public final ArrayList ignoredKeys;
    /**
     * Position in KeyMap.defaultKeys of the entry being bound; draw and onKey both index the
     * list with it.
     */
    public int keyIndex;

    public KeyBindScreen(MainActivity host) {
        super(host);
        Intrinsics.checkNotNullParameter(host, "host");
        IntProgression digits = new IntRange(0, 9);
        ArrayList arrayList = new ArrayList();
        Iterator iterator = digits.iterator();
        // digit keys of the main row and the numpad
        while (((IntProgressionIterator) iterator).hasNext()) {
            Integer[] codes = new Integer[2];
            int digit = ((IntProgressionIterator) iterator).nextInt();
            // KEYCODE_0..9 are 7..16 and KEYCODE_NUMPAD_0..9 are 144..153, so digit 3 adds 10 and
            // 147. With star and pound the list holds 22 codes.
            codes[0] = digit + 7;
            codes[1] = digit + 144;
            arrayList.addAll(CollectionsKt.listOf(codes));
        }
        this.ignoredKeys = (ArrayList) CollectionsKt.plus(arrayList, CollectionsKt.listOf(new Integer[]{KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_POUND}));
        // The first tick comes after one second; onClose and advance remove it from the handler.
        super.host.handler.postDelayed(tick, 1000L);
    }

    @Override
    public String getBackLabel() {
        return null;
    }

    @Override
    public String getHeaderTitle() {
        return "Назначение";
    }

    @Override
    public String getStatus() {
        // Shown as a one-based position, so keyIndex 2 out of 12 entries reads "3/12".
        return this.keyIndex + 1 + "/" + KeyMap.defaultKeys.size();
    }

    @Override
    public void onClose() {
        super.host.handler.removeCallbacks(tick);
    }

    @Override
    public void onKey(int code, KeyEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        // A rejected code leaves keyIndex unchanged, so the same entry waits for another key.
        if (this.ignoredKeys.contains(code)) {
            MainActivity.showToast(super.host, "Цифры, * и # трогать нельзя", 900L, 4);
            return;
        }
        KeyCode keyCode = (KeyCode) ((Pair) KeyMap.defaultKeys.get(this.keyIndex)).getFirst();
        Intrinsics.checkNotNullParameter(keyCode, "k");
        // Stores the code as a decimal string. KeyMap.loadKeyMappings must follow so that keyLookup, and
        // with it the current-bindings line in draw, reflects the new binding.
        AppPrefs.getPrefs().edit().putString(Strings.concat("key_", keyCode.name()), String.valueOf(code)).apply();
        KeyMap.loadKeyMappings();
        this.advance();
    }

    public final void advance() {
        // Removing the pending tick first keeps only one tick queued after the postDelayed below.
        super.host.handler.removeCallbacks(tick);
        // Pre-increment: after the last entry keyIndex equals the list size, so the screen is
        // popped and the method returns before refresh.
        if (++this.keyIndex >= KeyMap.defaultKeys.size()) {
            super.host.popScreen();
            MainActivity.showToast(super.host, "Клавиши назначены", 0L, 6);
            return;
        }
        this.countdown = 8;
        super.host.handler.postDelayed(tick, 1000L);
        this.refresh();
    }

    @Override
    public void draw(Canvas canvas, RectF rectF, TextMetrics textMetrics) {
        Intrinsics.checkNotNullParameter(canvas, "c");
        Intrinsics.checkNotNullParameter(textMetrics, "m");
        Intrinsics.checkNotNullParameter(rectF, "area");
        final Pair pair = (Pair) KeyMap.defaultKeys.get(this.keyIndex);
        final KeyCode keyCode = (KeyCode) pair.getFirst();
        final String text = (String) pair.getSecond();
        final Paint textPaint = textMetrics.textPaint;
        textPaint.setTextAlign(Paint.Align.CENTER);
        final float top = rectF.top;
        final float two = 2;
        final float titleTextAbsSize = textMetrics.titleTextSize;
        final float titleY = titleTextAbsSize * two + top;
        SceneRenderer.drawText(canvas, "Нажмите:", rectF.centerX(), titleY, textPaint);
        float n2 = 1.5f * titleTextAbsSize + titleY;
        final float width = rectF.width();
        final float doublePadding = textMetrics.padding * two;
        // The entry's description is wrapped to the characters fitting between the paddings, one
        // title size per line.
        for (String line : (ArrayList<String>) SceneRenderer.wrapText(TextMetrics.getCharsPerWidth(width - doublePadding, textPaint), text)) {
            canvas.drawText(line, rectF.centerX(), n2, textPaint);
            n2 += titleTextAbsSize;
        }
        float n3 = n2 + titleTextAbsSize;
        Intrinsics.checkNotNullParameter(keyCode, "k");
        HashMap keyLookup = KeyMap.keyLookup;
        LinkedHashMap linkedHashMap = new LinkedHashMap<>();
        // Collects every raw code whose mapped KeyCode is the one being bound, since several codes
        // can map to one KeyCode.
        for (Map.Entry entry : (Set<Map.Entry>) keyLookup.entrySet()) {
            if ((KeyCode) entry.getValue() == keyCode) {
                linkedHashMap.put(entry.getKey(), entry.getValue());
            }
        }
        // The codes are sorted ascending and joined with ", " after ValueMapper(26) formats each
        // one. An empty result is replaced by the word for none.
        String string = CollectionsKt.joinToString(CollectionsKt.sorted(linkedHashMap.keySet()), ", ", "", "", -1, "...", new ValueMapper(26));
        final Paint subPaint = textMetrics.subPaint;
        subPaint.setTextAlign(Paint.Align.CENTER);
        String current = "Сейчас: " + String.valueOf(string.length() == 0 ? "нет" : string);
        for (String line : (ArrayList<String>) SceneRenderer.wrapText(TextMetrics.getCharsPerWidth(rectF.width() - doublePadding, subPaint), current)) {
            canvas.drawText(line, rectF.centerX(), n3, subPaint);
            n3 += textMetrics.mediumTextSize * 1.6f;
        }
        final float skipY = n3 + titleTextAbsSize;
        String skipText = Strings.wrapInt(this.countdown, "Нет кнопки? Пропуск: ", " с");
        final float maxWidth = rectF.width() - doublePadding;
        Intrinsics.checkNotNullParameter(skipText, "text");
        String fitted = Translator.translate(skipText);
        Intrinsics.checkNotNullParameter(fitted, "t");
        // cut the line with an ellipsis when it does not fit
        if (!(subPaint.measureText(fitted) <= maxWidth)) {
            int breakText = subPaint.breakText(fitted, true, maxWidth - subPaint.measureText("…"), null);
            fitted = Strings.substringConcat(fitted, 0, breakText < 0 ? 0 : breakText, "substring(...)", "…");
        }
        canvas.drawText(fitted, rectF.centerX(), skipY, subPaint);
        // Both paints are shared through TextMetrics, so their alignment is put back to LEFT.
        subPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextAlign(Paint.Align.LEFT);
    }
}
