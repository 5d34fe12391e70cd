/*
 * Base for screens drawn over MainActivity. Subclasses must implement draw and may override the
 * text getters, lifecycle hooks and key callbacks, whose defaults return null or false or do
 * nothing. onKey maps key codes to onAction, onBack, onOk or a reset of the host. onBack
 * by default pops this screen through the host.
 */
package app.launcher;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.belnovio.launcher.MainActivity;

import app.actions.AlarmScreen;
import app.actions.CallLogMenu;
import app.actions.PhotoViewer;

/** Базовый экран поверх MainActivity: отрисовка и обработка клавиш. */
public abstract class BaseKeyHandler {
    public final MainActivity host;

    public BaseKeyHandler(MainActivity host) {
        this.host = host;
    }

    /** Soft-key labels: the centre (OK), the left (onAction) and the right (onBack). */
    public String getOkLabel() { return null; }

    public String getActionLabel() { return null; }

    /**
     * Type checks against specific subclasses set these defaults instead of overrides: every
     * screen except PhotoViewer is closable, only AlarmScreen is modal, and only CallLogMenu is a
     * leaf.
     */
    public boolean isClosable() { return !(this instanceof PhotoViewer); }

    public String getBackLabel() { return "Назад"; }

    public boolean isModal() { return this instanceof AlarmScreen; }

    public boolean isLeafScreen() { return this instanceof CallLogMenu; }

    /** Header texts: the centred title, the left corner and the right corner. */
    public String getHeaderTitle() { return null; }

    public String getHeaderLeft() { return null; }

    public String getStatus() { return null; }

    public RectF getClipBounds() { return null; }

    public abstract void draw(Canvas canvas, RectF rectF, TextMetrics textMetrics);

    /** The screen leaves the stack: popped, replaced, reset away or destroyed with the activity. */
    public void onClose() {}

    /** Another screen is opened over this one. */
    public void onHide() {}

    /** The screen is on top: pushed, uncovered by a pop, or the activity resumed. */
    public void onResume() {}

    public boolean isKeyHandled(KeyCode c) {
        return false;
    }

    public boolean isKeyConsumed(KeyCode c) {
        return false;
    }

    /**
     * The key's ordinal picks the action. For ordinals 0, 1, 2 and 9 the action runs only when
     * mainFlag is false, yet the key is reported as handled either way. Ordinal 8 always resets
     * the host. Any other ordinal returns false so the caller can handle it.
     */
    public boolean onKey(final KeyCode k, final boolean mainFlag) {
        switch (k.ordinal()) {
            case 0: if (!mainFlag) onAction(); return true;
            case 1: if (!mainFlag) onBack(); return true;
            case 2: if (!mainFlag) onOk(); return true;
            case 8: this.host.resetToIdle(); return true;
            case 9: if (!mainFlag) onBack(); return true;
            default: return false;
        }
    }

    /**
     * OK defaults to the left soft key's action, so a subclass that overrides only onAction gets
     * both.
     */
    public void onOk() { onAction(); }

    /** The left soft key. */
    public void onAction() {}

    /** The right soft key and CLEAR. */
    public void onBack() { this.host.popScreen(); }

    public final void refresh() { host.refreshView(); }
}
