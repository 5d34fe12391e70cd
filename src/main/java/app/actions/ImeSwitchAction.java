/*
 * Switches the default input method to the launcher's own QinIme, or back to the keyboard used
 * before, by writing the secure settings directly. When switching on, it saves the current default
 * under prev_ime and adds QinIme to the enabled list if it is missing. When restoring, it uses
 * prev_ime, or else the first enabled keyboard that isn't QinIme. Any exception from these writes
 * ends in a Device Owner hint, and both outcomes refresh the owning MenuScreen.
 */
package app.actions;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import app.launcher.AppPrefs;

import com.belnovio.launcher.MainActivity;
import com.belnovio.launcher.ime.QinIme;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import format.PhoneUtilsKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

/**
 * Включает клавиатуру «Кирпич T9» или возвращает прежнюю, записывая значения прямо в secure-настройки.
 * Если запись не удалась, показывает подсказку, что нужен Device Owner.
 */
public final class ImeSwitchAction implements Function0 {
    public final MenuScreen owner;

    /**
     * true restores the earlier keyboard; false turns QinIme on.
     */
    public final boolean restore;

    public ImeSwitchAction(MenuScreen owner, boolean restore) {
        this.owner = owner;
        this.restore = restore;
    }

    @Override
    public Object invoke() {
        MenuScreen screen = this.owner;
        String msg;
        Context ctx = screen.host;
        MainActivity activity = screen.host;
        try {
            ContentResolver contentResolver = ctx.getContentResolver();
            // The short flattened component name is the form used as an input method id, so it can
            // be compared with InputMethodInfo ids and with stored settings.
            String dockIme = new ComponentName(ctx, QinIme.class).flattenToShortString();

            if (!this.restore) {
                String current;
                try {
                    // A missing or unreadable default becomes an empty string, which is never
                    // saved as prev_ime.
                    current = Settings.Secure.getString(ctx.getContentResolver(), "default_input_method");
                    if (current == null) current = "";
                } catch (Exception e) {
                    current = "";
                }
                // QinIme itself is never stored, so switching on a second time keeps the earlier
                // keyboard to return to.
                if (current.length() > 0 && !current.equals(dockIme)) {
                    AppPrefs.getPrefs().edit().putString("prev_ime", current).apply(); }
                List<InputMethodInfo> enabledInputMethodList = ctx.getSystemService(InputMethodManager.class).getEnabledInputMethodList();
                boolean alreadyEnabled = false;
                if (!enabledInputMethodList.isEmpty()) {
                    Iterator it = enabledInputMethodList.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        if (dockIme.equals(((InputMethodInfo) it.next()).getId())) {
                            alreadyEnabled = true;
                            break;
                        }
                    }
                }
                // enabled_input_methods is rewritten only when QinIme isn't enabled yet;
                // default_input_method is set either way.
                if (!alreadyEnabled) {
                    Settings.Secure.putString(contentResolver, "enabled_input_methods", PhoneUtilsKt.getInputMethodIds(ctx, dockIme));
                }
                Settings.Secure.putString(contentResolver, "default_input_method", dockIme);
                msg = "Кирпич T9 включена";
            } else {
                InputMethodManager inputMethodManager = (InputMethodManager) ctx.getSystemService(InputMethodManager.class);
                SharedPreferences prefs = AppPrefs.getPrefs();
                String prevIme = prefs.getString("prev_ime", null);
                // A saved id equal to QinIme would restore nothing, so it is treated as absent.
                if (prevIme != null && prevIme.equals(dockIme)) {
                    prevIme = null;
                }
                if (prevIme == null) {
                    // иначе — первая включённая клавиатура, кроме нашей
                    List<InputMethodInfo> enabled = inputMethodManager.getEnabledInputMethodList();
                    ArrayList<String> ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(enabled, 10));
                    for (InputMethodInfo info : enabled) {
                        ids.add(info.getId());
                    }
                    for (String item : ids) {
                        if (!dockIme.equals(item)) {
                            prevIme = item;
                            break;
                        }
                    }
                }
                // With no other keyboard enabled, nothing is written here; the same message is
                // shown in either case.
                if (prevIme != null) {
                    Settings.Secure.putString(contentResolver, "default_input_method", prevIme);
                }
                msg = "Прежняя клавиатура";
            }
        } catch (Exception e2) {
            // Any failure above, including one at the first write, lands here, and changes already
            // made, such as a saved prev_ime, are not undone.
            Log.w("BelnovioIme", "не удалось переключить клавиатуру: " + e2);
            MainActivity.showToast(activity, "Нужен Device Owner", 1800L, 4);
            screen.onResume();
            screen.refresh();
            return Unit.INSTANCE;
        }
        MainActivity.showToast(activity, msg, 1500L, 4);
        // The screen is resumed and redrawn so that its items reflect the new keyboard state.
        screen.onResume();
        screen.refresh();
        return Unit.INSTANCE;
    }
}
