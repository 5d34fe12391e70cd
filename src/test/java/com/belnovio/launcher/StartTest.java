/*
 * The program starts from the manifest and shows its first gate, which no key passes.
 */
package com.belnovio.launcher;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.actions.HelpMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsBehindTheTamperGateAndStaysThere() throws Exception {
        MainActivity activity = Host.start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertTrue(Host.top(activity) instanceof HelpMenu);
        Host.press(activity, KeyEvent.KEYCODE_ENDCALL);
        Host.press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(Host.top(activity) instanceof HelpMenu);
    }
}
