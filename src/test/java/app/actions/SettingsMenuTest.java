/*
 * Settings reached from Настройки: display, interface language, key binding/test/help, about phone,
 * the code-protected service menu with kiosk mode and the allowed/background app lists.
 */
package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import app.launcher.AppPrefs;
import app.launcher.KeyCode;
import app.launcher.KeyMap;
import app.launcher.KioskManager;
import app.launcher.OptionList;
import app.launcher.ScrollingTextElement;
import app.launcher.Translator;
import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;

import java.time.Duration;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Walks the settings screens by simulated key presses and checks stored preferences, system
 * settings and device-policy state.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {
    /**
     * Runs the action that opens Настройки and idles, leaving the settings list on top. service()
     * relies on this.
     */
    static MainActivity settings() throws Exception {
        MainActivity a = Host.start();
        new ActionHandler(6).invoke(a);
        Host.idle();
        return a;
    }

    static void type(MainActivity a, String digits) {
        // Maps each digit character to its key code by offset: '4' gives KEYCODE_0 + 4 =
        // KEYCODE_4. Only digits are expected. MENU then submits the entry.
        for (char c : digits.toCharArray()) Host.press(a, KeyEvent.KEYCODE_0 + (c - '0'));
        Host.press(a, KeyEvent.KEYCODE_MENU);
    }

    /** Настройки → Сервис (the last row), then the code. */
    public static void service(MainActivity a, String code) {
        // One UP press is expected to move the selection to row 10, the last row. The check keeps
        // a repeated call, which starts on row 10, from moving away.
        if (((OptionList) Host.top(a)).selectedIndex != 10) Host.press(a, KeyEvent.KEYCODE_DPAD_UP);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("Код:", ((TextEntryPanel) Host.top(a)).title);
        type(a, code);
    }

    /**
     * Opens Дисплей, toggles the battery percentage and sets brightness from the page.
     */
    @Test
    public void displayPageTogglesAndSetsBrightness() throws Exception {
        MainActivity a = settings();
        // Manual brightness mode at raw level 20 is set before the page opens, so the page reads
        // these values.
        Settings.System.putInt(a.getContentResolver(), "screen_brightness_mode", 0);
        Settings.System.putInt(a.getContentResolver(), "screen_brightness", 20);
        Host.press(a, KeyEvent.KEYCODE_3);
        SettingsPage page = (SettingsPage) Host.top(a);
        assertEquals("Дисплей", page.title);
        // Raw brightness 20 is shown as "1" on row 4.
        assertEquals("1", page.items.get(4).subtitle);
        // Row 6 is a toggle that stores battery_pct as true.
        Host.pick(a, 6);
        assertTrue(AppPrefs.getBoolean2("battery_pct", false));
        // Two UP presses from row 6 reach the brightness row 4.
        Host.press(a, KeyEvent.KEYCODE_DPAD_UP);
        Host.press(a, KeyEvent.KEYCODE_DPAD_UP);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // Option 2 closes the options back to the page and shows level "3".
        Host.pick(a, 2);
        assertTrue(Host.top(a) == page);
        assertEquals("3", page.items.get(4).subtitle);
        // The brightness mode stays manual (0). The default of 1 would only apply if the key were
        // missing.
        assertEquals(0, Settings.System.getInt(a.getContentResolver(), "screen_brightness_mode", 1));
    }

    @Test
    public void languageMenuStoresTheChoice() throws Exception {
        MainActivity a = settings();
        Host.press(a, KeyEvent.KEYCODE_2);
        MenuScreen langs = (MenuScreen) Host.top(a);
        assertEquals(3, langs.items.size());
        assertEquals("English", langs.items.get(1).text);
        Host.pick(a, 1);
        // The stored value is the first element of the Pair at index 1, and "ru" applies only when
        // nothing is stored.
        assertEquals(((Pair) Translator.languages.get(1)).getFirst(), AppPrefs.getStringOr("ui_lang", "ru"));
        assertEquals(((Pair) Translator.languages.get(1)).getFirst(), Translator.currentLanguage);
    }

    /**
     * Covers binding a soft key, refusing digits, timing out to the next key, resetting bindings,
     * the key test screen and help.
     */
    @Test
    public void keysBindSkipResetTestAndHelp() throws Exception {
        MainActivity a = settings();
        Host.press(a, KeyEvent.KEYCODE_8);
        MenuScreen keys = (MenuScreen) Host.top(a);
        // Row 0 of the keys menu opens the binding screen, which asks for keys one at a time.
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        KeyBindScreen bind = (KeyBindScreen) Host.top(a);
        Host.press(a, KeyEvent.KEYCODE_F1);
        // The binding is stored as the key code string: KEYCODE_F1 is 131. KeyMap resolves it at
        // once.
        assertEquals("131", AppPrefs.getStringOr("key_SOFT_L", null));
        assertEquals(KeyCode.SOFT_L, KeyMap.keyFor(KeyEvent.KEYCODE_F1));
        Host.press(a, KeyEvent.KEYCODE_5);
        // Digit keys cannot be bound. The screen stays on the same key, index 1.
        assertEquals("Цифры, * и # трогать нельзя", a.toastText);
        assertEquals(1, bind.keyIndex);
        // After 8 seconds without a press, the screen moves on to the next key.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(2, bind.keyIndex);
        a.popScreen();
        a.dismissToast(true);
        Host.pick(a, 1);
        // Reset clears both the stored preference and the live KeyMap entry.
        assertNull(AppPrefs.getStringOr("key_SOFT_L", null));
        assertNull(KeyMap.keyFor(KeyEvent.KEYCODE_F1));
        a.dismissToast(true);
        // From row 1, DOWN reaches row 2, the key test screen.
        Host.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        KeyTestScreen test = (KeyTestScreen) Host.top(a);
        Host.press(a, KeyEvent.KEYCODE_F2);
        // The log line starts with F2's code 132 and ends with "→ —", since F2 was never bound.
        assertTrue((String) test.eventLog.get(0), ((String) test.eventLog.get(0)).startsWith("132 ") && ((String) test.eventLog.get(0)).endsWith("→ —"));
        Host.press(a, KeyEvent.KEYCODE_F2);
        Host.press(a, KeyEvent.KEYCODE_F2);
        // A third F2 press in a row leaves the test screen and returns to the same keys menu.
        assertTrue(Host.top(a) == keys);
        Host.pick(a, 1);
        assertEquals("Подсказка", ((ScrollingTextElement) Host.top(a)).label);
    }

    @Test
    public void aboutShowsSupportIdDeviceAndVersion() throws Exception {
        MainActivity a = settings();
        Host.press(a, KeyEvent.KEYCODE_9);
        ScrollingTextElement about = (ScrollingTextElement) Host.top(a);
        assertEquals("О телефоне", about.label);
        assertTrue(about.text, about.text.startsWith("Ваш номер:\n"));
        assertTrue(about.text, about.text.contains("\nУстройство: Nimbra\nВерсия "));
    }

    /**
     * Opens Сервис with the default code, changes the code, then checks the lockout after three
     * wrong codes.
     */
    @Test
    public void serviceMenuOpensWithTheCodeAndLocksAfterThreeWrongOnes() throws Exception {
        MainActivity a = settings();
        service(a, "0000");
        MenuScreen svc = (MenuScreen) Host.top(a);
        assertEquals("Сервис", svc.title);
        // Row 16 warns that the default code is still in use.
        assertEquals("0000 — смените", svc.items.get(16).subtitle);
        Host.pick(a, 16);
        // Entering the default code as the new code is refused with a toast.
        type(a, "0000");
        assertEquals("0000 знают все — выберите другой", a.toastText);
        a.dismissToast(true);
        // The four refused digits stay in the field, so four DEL presses clear it first.
        for (int i = 0; i < 4; i++) Host.press(a, KeyEvent.KEYCODE_DEL);
        type(a, "4821");
        assertEquals("4821", AppPrefs.getServiceCode());
        a.popScreen();
        // The old code 0000 is now wrong. Three attempts each show "Неверный код".
        for (int i = 0; i < 3; i++) {
            a.dismissToast(true);
            service(a, "0000");
            assertEquals("Неверный код", a.toastText);
        }
        a.dismissToast(true);
        // A fourth attempt opens no code prompt. It shows the wait toast and leaves the menu on
        // top.
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(a.toastText, a.toastText.startsWith("Слишком много попыток. Подождите "));
        assertTrue(Host.top(a) instanceof MenuScreen);
    }

    /**
     * Being device owner is not enough: switching kiosk on at row 1 is refused and the preference
     * stays false.
     */
    @Test
    public void kioskStaysOffOnAModifiedApp() throws Exception {
        MainActivity a = settings();
        shadowOf(a.getSystemService(DevicePolicyManager.class)).setDeviceOwner(KioskManager.getAdminComponent(a));
        service(a, "0000");
        MenuScreen svc = (MenuScreen) Host.top(a);
        Host.pick(a, 1);
        assertEquals("Приложение изменено", a.toastText);
        assertFalse(AppPrefs.isKiosk());
        assertEquals("выкл.", svc.items.get(1).subtitle);
        a.dismissToast(true);
        Host.press(a, KeyEvent.KEYCODE_DPAD_UP);
        Host.press(a, KeyEvent.KEYCODE_DPAD_UP);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("есть", ((MenuScreen) Host.top(a)).items.get(0).subtitle);
    }

    @Test
    public void allowedAndBackgroundListsStoreAndHideApps() throws Exception {
        MainActivity a = settings();
        // Installs a fake package with a launcher activity, so it is the only row in the
        // allowed-apps list.
        String pkg = "com.example.notes";
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.name = "Notes";
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(a.getPackageManager()).installPackage(pi);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = ai;
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
        DevicePolicyManager dpm = a.getSystemService(DevicePolicyManager.class);
        ComponentName admin = KioskManager.getAdminComponent(a);
        // The device owner lets the list hide and unhide the package through DevicePolicyManager.
        shadowOf(dpm).setDeviceOwner(admin);
        service(a, "0000");
        Host.pick(a, 6);
        OptionList allowed = (OptionList) Host.top(a);
        assertEquals("Разрешить", allowed.title);
        assertEquals(1, allowed.items.size());
        // The first press checks the app and adds it to the allowed set.
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppPrefs.getAllowedApps().contains(pkg));
        assertEquals(Boolean.TRUE, allowed.items.get(0).checked);
        // Kiosk is switched on straight in the preferences, avoiding the refusal shown in
        // kioskStaysOffOnAModifiedApp.
        AppPrefs.putBoolean2("kiosk", true);
        // Unchecking while kiosk is on both removes the app from the set and hides it.
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(AppPrefs.getAllowedApps().contains(pkg));
        assertTrue(dpm.isApplicationHidden(admin, pkg));
        a.popScreen();
        // Back in Сервис, row 1 opens the background list. Checking the app there stores it and
        // unhides it.
        Host.pick(a, 1);
        assertEquals("Не блокировать", ((OptionList) Host.top(a)).title);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(AppPrefs.getBackgroundApps().contains(pkg));
        assertFalse(dpm.isApplicationHidden(admin, pkg));
    }
}
