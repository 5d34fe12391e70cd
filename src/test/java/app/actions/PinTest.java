/*
 * The PIN lock: setting a PIN from the PIN-код menu, unlocking on PinLockScreen with the
 * lockout after five failures, the forgotten-PIN service code, and the emergency call from the
 * PIN screen.
 */
package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.launcher.AppPrefs;
import app.launcher.OptionItem;
import app.launcher.SceneRenderer;

import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Each test drives the PIN screens with digit keys, then checks the prefs, SceneRenderer.checkPin
 * and the static lock flag in TelephonyMediaUtils.
 */
@RunWith(RobolectricTestRunner.class)
public class PinTest {

    /**
     * Runs both before and after each test. The lock flag and the unlock time are static, so a
     * locked state would otherwise carry over into the next test.
     */
    @Before
    @After
    public void unlocked() {
        TelephonyMediaUtils.keypadLocked = false;
        TelephonyMediaUtils.unlockKeyMillis = 0L;
    }

    static void type(MainActivity a, String digits) {
        for (char c : digits.toCharArray()) {
            // Keycodes KEYCODE_0 to KEYCODE_9 are consecutive, so '4' maps to KEYCODE_4. The
            // string must contain only digits.
            Host.press(a, KeyEvent.KEYCODE_0 + (c - '0'));
        }
    }

    static List<String> rows(MenuScreen m) {
        List<String> texts = new ArrayList<>();
        for (Object o : m.items) {
            // Each item is cast to OptionItem, so a row of any other type would throw.
            texts.add(((OptionItem) o).text);
        }
        return texts;
    }

    /** Enables the PIN from the PIN-код menu (MenuScreen kind 17), as the user does. */
    static MenuScreen setPin(MainActivity a, MenuScreen menu, String pin) {
        if (menu == null) {
            // Kind 17 is the PIN-код menu, opened directly when the caller has none.
            menu = new MenuScreen(a, "PIN-код", null, false, 12, 17);
            a.openScreen(menu);
        }
        // The PIN is entered twice, with OK after each entry. The second prompt must read
        // "Повторите PIN:".
        MenuScreenTest.select(a, menu, "Включить PIN-код");
        type(a, pin);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("Повторите PIN:", ((PinInputPanel) Host.top(a)).label);
        type(a, pin);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        return menu;
    }

    /** Sets a PIN, then locks with the menu's "Заблокировать сейчас". */
    static MainActivity lockedWithPin(String pin) throws Exception {
        MainActivity a = IdleTest.start();
        MenuScreenTest.select(a, setPin(a, null, pin), "Заблокировать сейчас");
        assertTrue(TelephonyMediaUtils.keypadLocked);
        // Clears the toast from the lock action, so each test starts without it.
        a.dismissToast(false);
        return a;
    }

    @Test
    public void pinSetFromServiceMenuIsStoredSaltedAndUnlocksFromTheLock() throws Exception {
        MainActivity a = IdleTest.start();
        MenuScreen settings = new MenuScreen(a, "Настройки", null, true, 4, 19);
        a.openScreen(settings);
        MenuScreenTest.select(a, settings, "Сервис");
        // "Сервис" asks for a code, and "0000" is the one accepted here. The hold-pound test
        // accepts the same code.
        type(a, "0000");
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        MenuScreen service = (MenuScreen) Host.top(a);
        assertEquals(MenuScreen.KIND_SERVICE, service.kind);
        MenuScreenTest.select(a, service, "PIN-код");
        MenuScreen menu = (MenuScreen) Host.top(a);
        assertEquals(Arrays.asList("Включить PIN-код", "Заблокировать сейчас", "Подсказка"), rows(menu));
        setPin(a, menu, "4321");
        assertSame(menu, Host.top(a));
        assertTrue(AppPrefs.getPrefs().getBoolean("pin_on", false));
        // The stored hash must not contain the PIN digits as plain text. checkPin must still
        // verify them.
        assertFalse(AppPrefs.getPrefs().getString("pin_hash", "").contains("4321"));
        assertTrue(SceneRenderer.checkPin("4321"));
        // Once a PIN is set, the first row changes to "Сменить" and a "Выключить" row is added.
        assertEquals(Arrays.asList("Сменить PIN-код", "Выключить PIN-код", "Заблокировать сейчас", "Подсказка"), rows(menu));
        // After 2.4 s on the main looper, a tip to change the service code is shown.
        ShadowLooper.idleMainLooper(2400, TimeUnit.MILLISECONDS);
        assertTrue(a.toastText.startsWith("Совет: смените сервисный код"));

        MenuScreenTest.select(a, menu, "Заблокировать сейчас");
        assertTrue(TelephonyMediaUtils.keypadLocked);
        // On the locked screen, a digit key opens PinLockScreen with that digit already entered.
        Host.press(a, KeyEvent.KEYCODE_4);
        assertTrue(Host.top(a) instanceof PinLockScreen);
        type(a, "321");
        // The fourth correct digit unlocks without OK: 4 and then "321" make 4321.
        assertFalse(TelephonyMediaUtils.keypadLocked);
        assertFalse(Host.top(a) instanceof PinLockScreen);
    }

    @Test
    public void changeAndDisableAskForTheCurrentPin() throws Exception {
        MainActivity a = IdleTest.start();
        MenuScreen menu = setPin(a, null, "1111");
        MenuScreenTest.select(a, menu, "Сменить PIN-код");
        type(a, "2222");
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // A wrong current PIN keeps the panel open with an error, and it does not move on to the
        // new PIN.
        assertEquals("Неверный PIN", ((PinInputPanel) Host.top(a)).errorText);
        type(a, "1111");
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("Новый PIN:", ((PinInputPanel) Host.top(a)).label);
        type(a, "3333");
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        type(a, "3333");
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertSame(menu, Host.top(a));
        assertEquals("PIN-код изменён", a.toastText);
        assertTrue(SceneRenderer.checkPin("3333"));
        assertFalse(SceneRenderer.checkPin("1111"));

        MenuScreenTest.select(a, menu, "Выключить PIN-код");
        type(a, "3333");
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertSame(menu, Host.top(a));
        assertFalse(AppPrefs.getPrefs().getBoolean("pin_on", true));
        // Turning the PIN off removes pin_hash completely, not just its value.
        assertFalse(AppPrefs.getPrefs().contains("pin_hash"));
        assertEquals("Включить PIN-код", rows(menu).get(0));
    }

    @Test
    public void shortOrMismatchedPinIsNotStored() throws Exception {
        MainActivity a = IdleTest.start();
        a.openScreen(new MenuScreen(a, "PIN-код", null, false, 12, 17));
        // OK on the first row, "Включить PIN-код", starts entry.
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        type(a, "123");
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // Three digits are rejected, but they stay in the field, so the "4" typed next makes 1234.
        assertEquals("Минимум 4 цифры", ((PinInputPanel) Host.top(a)).errorText);
        type(a, "4");
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        type(a, "1235");
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // A repeat entry of 1235 does not match 1234, so nothing is stored.
        assertEquals("Не совпадает. Ещё раз", ((PinInputPanel) Host.top(a)).errorText);
        assertFalse(AppPrefs.getPrefs().contains("pin_hash"));
    }

    @Test
    public void fiveWrongPinsStartAWaitThatBlocksEvenTheRightPin() throws Exception {
        MainActivity a = lockedWithPin("2468");
        // A soft-left press on the locked screen brings up PinLockScreen.
        Host.press(a, KeyEvent.KEYCODE_SOFT_LEFT);
        PinLockScreen lock = (PinLockScreen) Host.top(a);
        for (int i = 1; i <= 4; i++) {
            type(a, "1111");
            Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
            // The remaining-attempts count falls 4, 3, 2, 1 over the first four wrong PINs.
            assertEquals("Неверный PIN. Осталось попыток: " + (5 - i), lock.errorText);
        }
        type(a, "1111");
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // The screen shows whole seconds plus one: 30 s read within the same millisecond shows 31.
        assertTrue(lock.errorText, lock.errorText.matches("Слишком много попыток\\. Подождите 3[01] с"));
        type(a, "2468");
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(TelephonyMediaUtils.keypadLocked);
        // During the wait, even the correct PIN is refused and the same lock screen stays on top.
        assertSame(lock, Host.top(a));
        // The wait is over (PinLockScreen reads System.currentTimeMillis, which the shadow clock does not move).
        AppPrefs.getPrefs().edit().putLong("pin_wait", System.currentTimeMillis() - 1).commit();
        type(a, "2468");
        assertFalse(TelephonyMediaUtils.keypadLocked);
        // A correct unlock resets pin_fails to 0. The -1 default proves the key was written.
        assertEquals(0, AppPrefs.getPrefs().getInt("pin_fails", -1));
    }

    @Test
    public void holdPoundAndServiceCodeClearThePin() throws Exception {
        MainActivity a = lockedWithPin("2468");
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        PinLockScreen lock = (PinLockScreen) Host.top(a);
        // Holding # opens a separate panel that asks for the service code.
        IdleTest.hold(a, KeyEvent.KEYCODE_POUND);
        PinInputPanel code = (PinInputPanel) Host.top(a);
        assertNotSame(lock, code);
        type(a, "1111");
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // A wrong service code leaves the PIN and the lock in place.
        assertEquals("Неверный код", code.errorText);
        type(a, "0000");
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(TelephonyMediaUtils.keypadLocked);
        assertFalse(AppPrefs.getPrefs().getBoolean("pin_on", true));
        assertFalse(AppPrefs.getPrefs().contains("pin_hash"));
        // The correct service code switches the PIN off, removes its hash and unlocks, all at
        // once.
        assertEquals("PIN выключен", a.toastText);
        assertFalse(Host.top(a) instanceof PinInputPanel);
    }

    @Test
    public void pinScreenDialsOnlyEmergencyNumbersAndEndClosesIt() throws Exception {
        MainActivity a = lockedWithPin("2468");
        // Key 1 opens the lock screen with "1" entered, and "12" then completes 112.
        Host.press(a, KeyEvent.KEYCODE_1);
        PinLockScreen lock = (PinLockScreen) Host.top(a);
        type(a, "12");
        Host.press(a, KeyEvent.KEYCODE_CALL);
        assertEquals("tel:112", IdleTest.telecom(a).getOnlyOutgoingCall().address.toString());
        // Dialing clears the entered digits.
        assertEquals(0, lock.digits.length());
        type(a, "123");
        Host.press(a, KeyEvent.KEYCODE_CALL);
        assertEquals("Экстренный вызов: 112 и зелёная", lock.errorText);
        // 123 is refused with the emergency hint, and the call count stays at one.
        assertEquals(1, IdleTest.telecom(a).getAllOutgoingCalls().size());
        Host.press(a, KeyEvent.KEYCODE_ENDCALL);
        assertFalse(Host.top(a) instanceof PinLockScreen);
        // End closes the PIN screen, but the keypad stays locked.
        assertTrue(TelephonyMediaUtils.keypadLocked);
    }
}
