/*
 * The tamper gate "Не оригинал": it stands in place of the whole stack, comes back on every
 * resume over whatever was opened, swallows END, and its rows call 112 or ask before uninstalling
 * (the uninstall itself is not run: under Robolectric 4.18.1 with android-all 15 WallpaperManager,
 * which KioskManager.restoreDefaults touches first, fails to load).
 */
package com.belnovio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.view.KeyEvent;

import app.actions.HelpMenu;
import app.actions.SetupStepScreen;
import app.launcher.OptionItem;
import app.launcher.SceneRenderer;
import app.launcher.YesNoPrompt;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class GateTest {

    /**
     * The activity behind its gate, once the licence check that its first resume starts has been
     * refused (the stand-in's "trial_end") and its gate recheck has run on the main looper.
     */
    public static MainActivity behindGate() throws Exception {
        MainActivity a = Host.start();
        waitFor(() -> !SceneRenderer.getLicenseReason().isEmpty());
        Thread.sleep(100);
        Host.idle();
        assertTrue(Host.top(a) instanceof HelpMenu);
        a.dismissToast(false);
        return a;
    }

    public interface Check { boolean ok() throws Exception; }

    /** Runs the main looper until the check holds (background threads post their results there). */
    public static void waitFor(Check check) throws Exception {
        for (int i = 0; i < 400 && !check.ok(); i++) {
            Thread.sleep(25);
            Host.idle();
        }
        assertTrue("timed out", check.ok());
    }

    /** The repeating alarm armed to the given receiver. */
    public static ShadowAlarmManager.ScheduledAlarm alarmTo(MainActivity a, Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(a.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent sent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (sent != null && sent.getComponent() != null && sent.getComponent().getClassName().equals(receiver.getName())) return alarm;
        }
        throw new AssertionError("no alarm to " + receiver.getName());
    }

    public static List<String> rows(List<OptionItem> items) {
        List<String> texts = new ArrayList<>();
        for (OptionItem m : items) texts.add(m.text);
        return texts;
    }

    @Test
    public void tamperGateReplacesTheStackOnResumeAndOffersOnly112AndUninstall() throws Exception {
        MainActivity a = behindGate();
        HelpMenu gate = (HelpMenu) Host.top(a);
        assertEquals("Не оригинал", gate.title);
        assertEquals(List.of("Скачайте оригинал", "Вызов 112", "Удалить лаунчер"), rows(gate.items));

        a.openScreen(new SetupStepScreen(a));
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
        Host.idle();
        assertEquals(1, a.screenStack.size());
        assertTrue(Host.top(a) instanceof HelpMenu);

        Host.press(a, KeyEvent.KEYCODE_ENDCALL);
        Host.press(a, KeyEvent.KEYCODE_BACK);
        assertTrue(Host.top(a) instanceof HelpMenu);
        Host.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("tel:112", shadowOf(a.getSystemService(TelecomManager.class)).getLastOutgoingCall().address.toString());

        Host.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Host.top(a) instanceof YesNoPrompt);
        Host.press(a, KeyEvent.KEYCODE_BACK);
        assertTrue(Host.top(a) instanceof HelpMenu);
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
