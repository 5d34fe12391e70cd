/*
 * The main menu grid (GridMenuPage): its default sections, the arrows and digits that move
 * and open them, and the screen each default section opens.
 */
package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.launcher.BaseKeyHandler;

import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Opens the main menu grid from the idle screen with the left soft key, then checks its nine
 * default sections, the arrow moves and what each digit opens. Both tests start from
 * IdleTest.start and reach a fresh GridMenuPage through menu(), and the static keypad lock flag is
 * reset around every test.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * keypadLocked is static and so outlives a test; clearing it before and after keeps one test's
     * lock state out of the next.
     */
    @Before
    @After
    public void unlocked() {
        TelephonyMediaUtils.keypadLocked = false;
    }

    /**
     * Reopens the idle screen before the soft key, so the grid comes up from the same starting
     * point each time.
     */
    private static GridMenuPage menu(MainActivity a) {
        a.dismissToast(false);
        a.openScreen(a.getIdleScreen());
        Host.press(a, KeyEvent.KEYCODE_SOFT_LEFT);
        return (GridMenuPage) Host.top(a);
    }

    @Test
    public void menuKeyShowsNineSectionsMovedByArrowsAndOpenedByOk() throws Exception {
        MainActivity a = IdleTest.start();
        GridMenuPage grid = menu(a);
        List<String> titles = new ArrayList<>();
        for (Object o : (List) grid.items) {
            titles.add(((MainMenuSection) o).title);
        }
        assertEquals(Arrays.asList("Сообщения", "Контакты", "Журнал", "Профили", "Настройки", "Будильник", "Органайзер", "Змейка", "Приложения"), titles);
        // The titles trace the moves. Left reaches Приложения (cell 8), down wraps to Журнал (2),
        // up returns to 8, up again gives Будильник (5), and right gives Органайзер (6); up and
        // down step three cells across the 3×3 grid.
        Host.press(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("Приложения", grid.getHeaderTitle());
        Host.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Журнал", grid.getHeaderTitle());
        Host.press(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("Приложения", grid.getHeaderTitle());
        Host.press(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("Будильник", grid.getHeaderTitle());
        Host.press(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Органайзер", grid.getHeaderTitle());
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        MenuScreen organizer = (MenuScreen) Host.top(a);
        assertEquals("Органайзер", organizer.title);
        // Its rows open their tools: 5 is Калькулятор.
        Host.press(a, KeyEvent.KEYCODE_5);
        assertTrue(Host.top(a) instanceof CalculatorPage);
        a.popToScreen(grid);
        // 0 names no section, so the grid stays on top.
        Host.press(a, KeyEvent.KEYCODE_0);
        assertSame(grid, Host.top(a));
    }

    @Test
    public void digitsOpenEachDefaultSection() throws Exception {
        MainActivity a = IdleTest.start();
        GridMenuPage grid = menu(a);
        List<Object> opened = new ArrayList<>();
        for (int d = 1; d <= 9; d++) {
            Host.press(a, KeyEvent.KEYCODE_0 + d);
            BaseKeyHandler top = Host.top(a);
            // MenuScreen sections are recorded by their kind number and other screens by class
            // name, so one list covers both.
            opened.add(top instanceof MenuScreen ? (Object) ((MenuScreen) top).kind : top.getClass().getSimpleName());
            // Returning to the grid after each digit makes the next press act on the grid again.
            a.popToScreen(grid);
            Host.idle();
        }
        assertEquals(Arrays.asList((Object) 2, "ContactsScreen", "CallLogMenu", "UninstallAppPage", 19, 0, 16, 22, 18), opened);
        // The last digit pressed, 9, leaves the selection on the ninth cell, index 8.
        assertTrue(grid.selectedIndex == 8);
    }
}
