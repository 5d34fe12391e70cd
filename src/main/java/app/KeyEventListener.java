/*
 * Callback taking a raw Android key code together with its KeyEvent.
 */
package app;

import android.view.KeyEvent;

public interface KeyEventListener {
    void onKey(int keyCode, KeyEvent event);
}
