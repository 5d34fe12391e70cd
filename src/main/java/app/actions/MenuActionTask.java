/*
 * Runs one of four key-settings actions, picked by kind: opening the key binding screen, clearing
 * all saved bindings, opening the key test screen, or showing fixed help text in a
 * ScrollingTextElement. Every branch returns the same kotlin.Unit.INSTANCE value.
 */
package app.actions;

import android.content.SharedPreferences;

import app.launcher.AppPrefs;
import app.launcher.KeyCode;
import app.launcher.KeyMap;
import app.launcher.ScrollingTextElement;

import com.belnovio.launcher.MainActivity;

public final class MenuActionTask implements kotlin.jvm.functions.Function0 {
    private final int kind;
    private final MenuScreen owner;

    public MenuActionTask(MenuScreen menuScreen, int kind) {
        this.kind = kind;
        this.owner = menuScreen;
    }

    @Override
    public final Object invoke() {
        Object unit = kotlin.Unit.INSTANCE;
        switch (kind) {
            case 0: {
                MainActivity host = owner.host;
                host.openScreen(new KeyBindScreen(host));
                return unit;
            }
            case 1: {
                // Drop every saved key binding, then reload the bindings.
                SharedPreferences.Editor editor = AppPrefs.getPrefs().edit();
                KeyCode[] keys = KeyCode.values();
                for (int i = 0; i < keys.length; i++) {
                    editor.remove("key_" + keys[i].name());
                }
                editor.apply();
                KeyMap.loadKeyMappings();
                MainActivity.showToast(owner.host, "Назначения сброшены", 0L, 6);
                return unit;
            }
            case 2: {
                MainActivity host = owner.host;
                host.openScreen(new KeyTestScreen(host));
                return unit;
            }
            // Covers every kind other than 0, 1 and 2.
            default: {
                MainActivity host = owner.host;
                host.openScreen(new ScrollingTextElement(host, "Подсказка", "Ожидание:\nМеню, затем * или удерж. * — блокировка\nУдерж. ОК — фонарик\nУдерж. # — без звука\nУдерж. 0 — «+»\nУдерж. 1 — голос. почта\nУдерж. 2–9 — быстрый набор\n↑ — SMS, ↓ — контакты\nЗелёная — набранные\n\nUSSD (*100#) — ответ на экране\n*#06# — IMEI", true));
                return unit;
            }
        }
    }
}
