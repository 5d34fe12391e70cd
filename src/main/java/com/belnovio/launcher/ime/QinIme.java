/*
 * The launcher's own keyboard for other apps (an InputMethodService chosen through ImeSwitchAction):
 * keypad text entry with multi-tap letters and T9 prediction over app.launcher.T9Input, using the
 * launcher's key mapping (KeyMap) and dictionaries. Digits, * and # go to T9Input, whose text
 * mirrors what was typed since the editor's cursor last moved; each change is passed to the editor
 * as a diff, the T9 word being typed as composing text. A long press types the digit, * long
 * switches ru/en, # long turns T9 on or off, # cycles the case mode. C deletes in the typed text,
 * or goes to the editor when there is none; arrows, OK and the other keys fix the word and go to
 * the editor. A bar over the editor shows the mode and the T9 candidates, the chosen one
 * (selectedIndex) inverted on the theme's accent colour.
 */
package com.belnovio.launcher.ime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import app.actions.CalcMemoryClear;
import app.launcher.DeferredAction;
import app.launcher.KeyCode;
import app.launcher.KeyMap;
import app.launcher.T9Input;

import format.PhoneUtilsKt;
import format.ThemeColors;
import format.ThemePicker;

import java.util.List;

public final class QinIme extends InputMethodService {
    /** Read only to initialise the class. */
    public static final int DEFAULT_FLAGS = 0;

    /** The candidate shown as chosen in the bar; DeferredAction kind 2 resets it to 0. */
    public int selectedIndex;
    private T9Input input;
    private boolean numberOnly;
    private boolean password;
    private boolean longPressed;
    private CandidateBar bar;

    @Override
    public void onCreate() {
        super.onCreate();
        // Loads the dictionary of the stored language in the background, as T9Input does.
        PhoneUtilsKt.startNamedThread(true, "t9-preload", new DeferredAction(1, this), 21);
    }

    @Override
    public View onCreateCandidatesView() {
        bar = new CandidateBar(this);
        return bar;
    }

    @Override
    public boolean onEvaluateInputViewShown() {
        // Hardware keypad only: there is no on-screen keyboard.
        return false;
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        int type = attribute != null ? attribute.inputType : 0;
        int cls = type & InputType.TYPE_MASK_CLASS;
        int variation = type & InputType.TYPE_MASK_VARIATION;
        numberOnly = cls == InputType.TYPE_CLASS_NUMBER || cls == InputType.TYPE_CLASS_PHONE
                || cls == InputType.TYPE_CLASS_DATETIME;
        password = cls == InputType.TYPE_CLASS_TEXT && (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
        resetInput();
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        updateBar();
    }

    @Override
    public void onFinishInput() {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.finishComposingText();
        }
        resetInput();
        super.onFinishInput();
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        // The cursor moved by other means than typing here (a tap, the app itself): start afresh.
        T9Input t9 = this.input;
        if (t9 != null && newSelStart == newSelEnd && candidatesStart < 0 && t9.isComposing()) {
            resetInput();
        }
    }

    /** Starts an empty T9 text at the editor's cursor. */
    private void resetInput() {
        T9Input t9 = new T9Input("", numberOnly, this, 10000);
        if (password) {
            t9.t9Enabled = false;
        }
        this.input = t9;
        longPressed = false;
        new DeferredAction(2, this).invoke();
        updateBar();
    }

    private static boolean isTextKey(KeyCode key) {
        return key != null && (key.isDigit() || key == KeyCode.STAR || key == KeyCode.POUND);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        KeyCode key = KeyMap.keyFor(keyCode);
        InputConnection ic = getCurrentInputConnection();
        if (ic == null || this.input == null || key == null) {
            return super.onKeyDown(keyCode, event);
        }
        if (isTextKey(key)) {
            if (event.getRepeatCount() == 0) {
                longPressed = false;
                event.startTracking();
            }
            return true;
        }
        if (key == KeyCode.CLEAR && input.getText().length() > 0) {
            String before = input.getText();
            input.deleteBackward();
            apply(before);
            return true;
        }
        // Any other key leaves the typed text as it is and goes to the editor.
        ic.finishComposingText();
        resetInput();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        KeyCode key = KeyMap.keyFor(keyCode);
        if (this.input != null && isTextKey(key) && getCurrentInputConnection() != null) {
            longPressed = true;
            press(key, true);
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        KeyCode key = KeyMap.keyFor(keyCode);
        if (this.input != null && isTextKey(key) && getCurrentInputConnection() != null) {
            if (!longPressed && !event.isCanceled()) {
                press(key, false);
            }
            longPressed = false;
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void press(KeyCode key, boolean longPress) {
        String before = input.getText();
        input.handleKey(key, longPress, new CalcMemoryClear(1));
        apply(before);
    }

    /** Passes the change of the T9 text to the editor, the word being typed as composing text. */
    private void apply(String before) {
        InputConnection ic = getCurrentInputConnection();
        T9Input t9 = this.input;
        String after = t9.getText();
        int composeStart = t9.isComposing() ? t9.wordStart : after.length();
        int common = 0;
        int max = Math.min(before.length(), after.length());
        while (common < max && before.charAt(common) == after.charAt(common)) {
            common++;
        }
        common = Math.min(common, composeStart);
        if (ic != null) {
            ic.beginBatchEdit();
            ic.finishComposingText();
            if (before.length() > common) {
                ic.deleteSurroundingText(before.length() - common, 0);
            }
            if (composeStart > common) {
                ic.commitText(after.substring(common, composeStart), 1);
            }
            if (after.length() > composeStart) {
                ic.setComposingText(after.substring(composeStart), 1);
            }
            ic.endBatchEdit();
        }
        selectedIndex = t9.isComposing() ? t9.candidateIndex : 0;
        updateBar();
    }

    private void updateBar() {
        T9Input t9 = this.input;
        boolean show = t9 != null && !numberOnly;
        setCandidatesViewShown(show);
        if (bar != null) {
            bar.invalidate();
        }
    }

    /** The bar over the editor: the mode label, then the T9 candidates. */
    private final class CandidateBar extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        CandidateBar(Context context) {
            super(context);
            paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 18f);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = (int) (paint.getFontSpacing() * 1.5f);
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            ThemeColors colors = ThemePicker.current();
            canvas.drawColor(colors.background);
            T9Input t9 = input;
            if (t9 == null) {
                return;
            }
            float pad = paint.getTextSize() * 0.4f;
            float baseline = (getHeight() - paint.ascent() - paint.descent()) / 2f;
            float x = pad;
            paint.setColor(colors.text);
            String hint = t9.getKeyHint();
            canvas.drawText(hint, x, baseline, paint);
            x += paint.measureText(hint) + pad * 2;
            List candidates = t9.isComposing() ? (List) t9.candidates : null;
            if (candidates == null) {
                return;
            }
            for (int i = 0; i < candidates.size() && x < getWidth(); i++) {
                String word = String.valueOf(candidates.get(i));
                float width = paint.measureText(word);
                if (i == selectedIndex) {
                    // The chosen word stands inverted on an accent-coloured block.
                    paint.setColor(colors.accent);
                    canvas.drawRect(x - pad / 2, 0, x + width + pad / 2, getHeight(), paint);
                    paint.setColor(colors.background);
                } else {
                    paint.setColor(colors.text);
                }
                canvas.drawText(word, x, baseline, paint);
                x += width + pad * 2;
            }
        }
    }
}
