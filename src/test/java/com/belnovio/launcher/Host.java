/*
 * What the host gives the launcher here, for the start command and the tests: the system providers
 * Robolectric lacks, and the stand-in servers on this machine with the prefs that point the code at them;
 * and the host's part of a run: the activity built from the manifest, key presses, the top screen.
 */
package com.belnovio.launcher;

import android.os.Looper;
import android.view.KeyEvent;

import java.io.File;

import org.robolectric.Robolectric;

import app.launcher.AppPrefs;
import app.launcher.BaseKeyHandler;
import providers.SystemProviders;
import servers.LicenseServer;
import servers.RatesServer;
import servers.UpdateFeed;
import servers.WeatherServer;

public final class Host {
    private Host() {
    }

    public static void setUp() throws Exception {
        SystemProviders.register();
        AppPrefs.getPrefs().edit()
                .putString("license_url", "http://127.0.0.1:" + LicenseServer.start(0).getAddress().getPort() + "/")
                .putString("update_url", "http://127.0.0.1:" + UpdateFeed.start(0, new File("stubs/data/update")).getAddress().getPort() + "/version.json")
                .putString("weather_url", "http://127.0.0.1:" + WeatherServer.start(0, new File("stubs/data/weather.json")).getAddress().getPort())
                .putString("cbr_url", "http://127.0.0.1:" + RatesServer.start(0, new File("stubs/data/rates.json")).getAddress().getPort() + "/daily_json.js")
                .commit();
    }

    /** MainActivity built from the manifest, as Android starts it, with the stand-ins in place. */
    public static MainActivity start() throws Exception {
        setUp();
        // Static state lives on between tests in one JVM; a new start begins as after a restart.
        app.actions.TelephonyMediaUtils.keypadLocked = false;
        app.actions.TelephonyMediaUtils.unlockKeyMillis = 0L;
        app.calls.ContactsProvider.cachedContacts = null;
        app.calls.CallHelper.ringingCalls.clear();
        app.calls.CallHelper.pendingSince = 0L;
        app.calls.CallHelper.enabled = false;
        app.calls.CallHelper.listeners.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The start's licence check runs on a thread and its answer resets the stack to the gate:
        // wait for it, so a test opens its screen after that.
        for (int i = 0; i < 200 && background("app.ContextTask"); i++) {
            idle();
            Thread.sleep(25);
        }
        idle();
        return activity;
    }

    private static boolean background(String className) {
        for (StackTraceElement[] trace : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : trace) {
                if (e.getClassName().equals(className)) return true;
            }
        }
        return false;
    }

    /** Presses and releases a key (KeyEvent.KEYCODE_*), then runs what it posted. */
    public static void press(MainActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    /** Moves a list screen's selection down row times from where it stands, then presses OK. */
    public static void pick(MainActivity activity, int row) {
        for (int i = 0; i < row; i++) press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    public static void idle() {
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    public static BaseKeyHandler top(MainActivity activity) {
        return activity.currentScreen();
    }
}
