/*
 * The shared keypad editor (TextEntryPanel over T9Input), the text-input settings and the switch to
 * the launcher's own keyboard QinIme.
 */
package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.KeyEvent;

import app.launcher.AppPrefs;
import com.belnovio.launcher.Host;
import com.belnovio.launcher.MainActivity;

import java.util.ArrayList;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class T9Test {
    /** A held key as the system reports it: down, the long press, up. */
    static void hold(MainActivity a, int code) {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code);
        a.dispatchKeyEvent(down);
        a.onKeyLongPress(code, down);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        Host.idle();
    }

    static TextEntryPanel open(MainActivity a, boolean numbers, ArrayList<Object> done) {
        TextEntryPanel p = new TextEntryPanel(a, "Текст:", "", numbers, true, "ОК", v -> {
            done.add(v);
            return Unit.INSTANCE;
        }, 0);
        a.openScreen(p);
        Host.idle();
        return p;
    }

    @Test
    public void editorTypesMovesDeletesAndConfirms() throws Exception {
        MainActivity a = Host.start();
        ArrayList<Object> done = new ArrayList<>();
        TextEntryPanel p = open(a, false, done);
        for (int i = 0; i < 3; i++) Host.press(a, KeyEvent.KEYCODE_POUND);
        assertEquals(3, p.textState.caseMode);
        Host.press(a, KeyEvent.KEYCODE_1);
        Host.press(a, KeyEvent.KEYCODE_2);
        Host.press(a, KeyEvent.KEYCODE_3);
        Host.press(a, KeyEvent.KEYCODE_DPAD_LEFT);
        Host.press(a, KeyEvent.KEYCODE_5);
        assertEquals("1253", p.textState.getText());
        Host.press(a, KeyEvent.KEYCODE_DEL);
        assertEquals("123", p.textState.getText());
        assertEquals("157/1", p.getStatus());
        hold(a, KeyEvent.KEYCODE_STAR);
        assertEquals("en", AppPrefs.getStringOr("lang", "ru"));
        assertEquals("Language: English", a.toastText);
        a.dismissToast(true);
        hold(a, KeyEvent.KEYCODE_POUND);
        assertFalse(AppPrefs.getBoolean2("t9", true));
        a.dismissToast(true);
        Host.press(a, KeyEvent.KEYCODE_MENU);
        assertEquals("123", done.get(0));
    }

    @Test
    public void numberEntryCyclesStarAndClearEmptiesThenCloses() throws Exception {
        MainActivity a = Host.start();
        TextEntryPanel p = open(a, true, new ArrayList<>());
        for (int i = 0; i < 3; i++) Host.press(a, KeyEvent.KEYCODE_STAR);
        Host.press(a, KeyEvent.KEYCODE_POUND);
        Host.press(a, KeyEvent.KEYCODE_0);
        hold(a, KeyEvent.KEYCODE_7);
        assertEquals("p#07", p.textState.getText());
        hold(a, KeyEvent.KEYCODE_DEL);
        assertEquals("", p.textState.getText());
        assertTrue(Host.top(a) == p);
        Host.press(a, KeyEvent.KEYCODE_DEL);
        assertFalse(Host.top(a) == p);
        // A full field drops the star, and a second star leaves the last digit alone.
        String full = "1".repeat(1000);
        p = new TextEntryPanel(a, "Номер:", full, true, true, "ОК", v -> Unit.INSTANCE, 0);
        a.openScreen(p);
        Host.press(a, KeyEvent.KEYCODE_STAR);
        Host.press(a, KeyEvent.KEYCODE_STAR);
        assertEquals(full, p.textState.getText());
    }

    @Test
    public void inputSettingsSwitchT9AndTheSystemKeyboard() throws Exception {
        MainActivity a = Host.start();
        Settings.Secure.putString(a.getContentResolver(), "default_input_method", "com.example.kbd/.Ime");
        new ActionHandler(6).invoke(a);
        Host.idle();
        Host.press(a, KeyEvent.KEYCODE_7);
        MenuScreen m = (MenuScreen) Host.top(a);
        assertEquals("Ввод текста", m.title);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("English", m.items.get(0).subtitle);
        assertEquals("en", AppPrefs.getStringOr("lang", "ru"));
        a.dismissToast(true);
        Host.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("выкл.", m.items.get(1).subtitle);
        a.dismissToast(true);
        Host.press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        String ours = a.getPackageName() + "/com.belnovio.launcher.ime.QinIme";
        assertEquals(ours, Settings.Secure.getString(a.getContentResolver(), "default_input_method"));
        assertEquals("com.example.kbd/.Ime", AppPrefs.getStringOr("prev_ime", null));
        assertEquals("включена", m.items.get(2).subtitle);
        a.dismissToast(true);
        Host.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("com.example.kbd/.Ime", Settings.Secure.getString(a.getContentResolver(), "default_input_method"));
        assertEquals("выключена", m.items.get(2).subtitle);
    }
}
