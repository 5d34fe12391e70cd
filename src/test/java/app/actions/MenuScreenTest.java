/*
 * MenuScreen kinds: the rows a few kinds build from the current settings, and what
 * selecting a row does (a sub-menu, a toggle shown at once, an alarm armed).
 */
package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.view.KeyEvent;

import app.launcher.AppPrefs;
import app.launcher.OptionItem;

import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Opens MenuScreen instances directly and checks the rows and subtitles they build and what
 * selecting a row changes. Rows are read through PinTest.rows and chosen by text with select(),
 * which clears the toast and presses OK. The night mode test shows a change made in a sub-menu
 * reaching the parent's subtitle after going back. The alarm test checks the stored flag, the
 * status text and the alarm scheduled with the system.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreenTest {

    private static MenuScreen open(MainActivity a, MenuScreen m) {
        a.dismissToast(false);
        a.openScreen(m);
        Host.idle();
        return m;
    }

    /**
     * A missing row fails here with the row text, before OK could be pressed on index -1.
     */
    static void select(MainActivity a, MenuScreen m, String text) {
        a.dismissToast(false);
        m.selectedIndex = PinTest.rows(m).indexOf(text);
        assertTrue(text, m.selectedIndex >= 0);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    private static String subtitle(MenuScreen m, String text) {
        return ((OptionItem) m.items.get(PinTest.rows(m).indexOf(text))).subtitle;
    }

    @Test
    public void settingsRowsOpenSubMenusAndNightModeToggleShowsItsWindow() throws Exception {
        MainActivity a = IdleTest.start();
        MenuScreen settings = open(a, new MenuScreen(a, "Настройки", null, true, 4, 19));
        assertEquals(Arrays.asList("Звук", "Язык/Lang/语言", "Дисплей", "Вызовы", "Ночной режим", "Блокировка",
                "Ввод текста", "Клавиши", "О телефоне", "Погода", "Сервис"), PinTest.rows(settings));
        assertEquals("выкл.", subtitle(settings, "Ночной режим"));
        // Ночной режим is the fifth row, so digit 5 opens it as a menu of kind 15.
        Host.press(a, KeyEvent.KEYCODE_5);
        MenuScreen night = (MenuScreen) Host.top(a);
        assertEquals(15, night.kind);
        select(a, night, "Ночной режим");
        // The toggle updates the row's subtitle at once and shows a toast starting "Ночь: ".
        assertEquals("вкл.", subtitle(night, "Ночной режим"));
        assertTrue(a.toastText.startsWith("Ночь: "));
        a.dismissToast(false);
        a.popScreen();
        Host.idle();
        assertSame(settings, Host.top(a));
        // Back on the settings menu, the row shows the time window in place of "выкл.", so the
        // parent shows fresh rows once it is on top again.
        assertEquals("23:00–07:00", subtitle(settings, "Ночной режим"));
    }

    @Test
    public void alarmRowTogglesArmsAndShowsTheStatus() throws Exception {
        MainActivity a = IdleTest.start();
        // The no-argument constructor builds the alarm menu, whose time row starts at 07:00.
        MenuScreen alarm = open(a, new MenuScreen(a));
        assertEquals(Arrays.asList("Будильник", "Время сигнала", "Повтор", "Мелодия"), PinTest.rows(alarm));
        assertEquals("выкл.", subtitle(alarm, "Будильник"));
        assertEquals("07:00", subtitle(alarm, "Время сигнала"));
        select(a, alarm, "Будильник");
        assertTrue(AppPrefs.getBoolean2("alarm_on", false));
        // Once armed, the row shows getAlarmStatusText, which begins with the alarm time.
        assertEquals(MenuScreen.getAlarmStatusText(), subtitle(alarm, "Будильник"));
        assertTrue(subtitle(alarm, "Будильник").startsWith("Будильник 07:00, "));
        // Robolectric's AlarmManager shadow holds a scheduled alarm, so arming reached the system
        // service.
        assertNotNull(Shadows.shadowOf(a.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }
}
