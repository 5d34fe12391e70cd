/*
 * One-argument callback whose job is chosen by kind, holding one target object: what a text entry,
 * option dialog or picker hands back in the settings, licence, SMS, timer and uninstall screens.
 * Text entries (2, 3, 8, 12, 15, 16, 19) close their panel here; option dialogs (5, 6, 9, 13)
 * close themselves. Kind 0 translates one line of a multi-line text for Translator.
 * (A different class from app.actions.SettingsAction, the Function0 of the settings page rows.)
 */
package app.launcher;

import android.content.Context;
import android.content.Intent;

import app.ResultTask;
import app.actions.ActionMenu;
import app.actions.DeferredAction;
import app.actions.LicenseScreen;
import app.actions.MenuScreen;
import app.actions.MessagesScreen;
import app.actions.NumberInputDialog;
import app.actions.PhoneListScreen;
import app.actions.SpeedDialScreen;
import app.actions.StopwatchTimerScreen;
import app.actions.ToastRunnable;
import app.actions.UninstallAppPage;

import com.belnovio.launcher.MainActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class SettingsAction implements Function1 {
    public final int kind;
    public final Object target;

    public SettingsAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object o) {
        Object target = this.target;
        switch (this.kind) {
            case 0: {
                // One line of a multi-line text; the flag records that some line was translated.
                String line = (String) o;
                String translated = Translator.translate(line);
                if (!translated.equals(line)) {
                    ((Ref.BooleanRef) target).element = true;
                }
                return translated;
            }
            case 2: {
                MenuScreen menu = (MenuScreen) target;
                AppPrefs.putString2("autoreply_text", StringsKt.trim((CharSequence) o).toString());
                menu.host.popScreen();
                menu.onResume();
                return Unit.INSTANCE;
            }
            case 3: {
                MenuScreen menu = (MenuScreen) target;
                String code = StringsKt.trim((CharSequence) o).toString();
                // An empty entry goes back to the default code.
                if (code.length() == 0) {
                    AppPrefs.getPrefs().edit().remove("balance_code").apply();
                } else {
                    AppPrefs.putString2("balance_code", code);
                }
                menu.host.popScreen();
                menu.onResume();
                return Unit.INSTANCE;
            }
            case 4: {
                // SmsSender's sent result for a resent message.
                MessagesScreen screen = (MessagesScreen) target;
                boolean sent = ((Boolean) o).booleanValue();
                screen.host.runOnUiThread(new ToastRunnable(screen, sent, 0));
                return Unit.INSTANCE;
            }
            case 5: {
                // The last option, after the preset names, is the custom curve (-1).
                EqualizerState presets = (EqualizerState) target;
                int i = ((Number) o).intValue();
                AudioEffects.setPreset(i < presets.presets.size() ? i : -1);
                return Unit.INSTANCE;
            }
            case 6: {
                List seconds = (List) target;
                AppPrefs.putInt2(((Number) seconds.get(((Number) o).intValue())).intValue(), "slide_sec");
                return Unit.INSTANCE;
            }
            case 8: {
                LicenseScreen screen = (LicenseScreen) target;
                String code = StringsKt.trim((CharSequence) o).toString();
                screen.host.popScreen();
                if (!screen.checking) {
                    screen.checking = true;
                    screen.code = "";
                    screen.onResume();
                    Context appCtx = screen.host.getApplicationContext();
                    MainActivity host = screen.host;
                    new Thread(() -> {
                        Result result = SceneRenderer.activateCode(appCtx, code);
                        host.runOnUiThread(new DeferredAction(screen, result, 0));
                    }).start();
                }
                return Unit.INSTANCE;
            }
            case 9: {
                ActionMenu owner = (ActionMenu) target;
                List steps = (List) owner.getTarget();
                AppPrefs.putInt2(((Number) steps.get(((Number) o).intValue())).intValue(), "autolock");
                owner.onResume();
                owner.host.scheduleIdleTimeout();
                return Unit.INSTANCE;
            }
            case 11: {
                // A number picked in the contacts list (which has closed itself) goes to the dialog
                // as if typed there and confirmed.
                NumberInputDialog dialog = (NumberInputDialog) target;
                dialog.callback.invoke(StringsKt.trim((CharSequence) o).toString());
                return Unit.INSTANCE;
            }
            case 12: {
                MenuScreen menu = (MenuScreen) target;
                MainActivity host = menu.host;
                host.popScreen();
                if (StringsKt.trim((CharSequence) o).toString().equals(AppPrefs.getServiceCode())) {
                    AppPrefs.putInt2(0, "service_fails");
                    host.openScreen(new MenuScreen(host, "Сервис", null, false, 12, 3));
                } else {
                    // Every third wrong code locks the prompt for a minute (SettingsMenuAction shows the wait).
                    int fails = AppPrefs.getInt2(0, "service_fails") + 1;
                    if (fails >= 3) {
                        AppPrefs.getPrefs().edit().putInt("service_fails", 0).putLong("service_lock_until", System.currentTimeMillis() + 60000L).apply();
                    } else {
                        AppPrefs.putInt2(fails, "service_fails");
                    }
                    MainActivity.showToast(host, "Неверный код", 0L, 6);
                }
                return Unit.INSTANCE;
            }
            case 13: {
                // Option 0 is "by choice" (-1), option i is SIM slot i - 1.
                BaseKeyHandler owner = (BaseKeyHandler) target;
                AppPrefs.putInt2(((Number) o).intValue() - 1, "sim_sms");
                owner.onResume();
                return Unit.INSTANCE;
            }
            case 15: {
                SpeedDialScreen screen = (SpeedDialScreen) target;
                AppPrefs.putString2("voicemail", StringsKt.trim((CharSequence) o).toString());
                screen.host.popScreen();
                screen.onResume();
                return Unit.INSTANCE;
            }
            case 16: {
                PhoneListScreen screen = (PhoneListScreen) target;
                String text = StringsKt.trim((CharSequence) o).toString();
                if (!StringsKt.isBlank(text)) {
                    ArrayList<String> templates = new ArrayList<>(AppPrefs.getTemplates());
                    templates.add(text);
                    AppPrefs.setTemplates(templates);
                }
                screen.host.popScreen();
                screen.onResume();
                return Unit.INSTANCE;
            }
            case 17: {
                // Timer length in seconds from the picker in seconds mode.
                StopwatchTimerScreen screen = (StopwatchTimerScreen) target;
                AppPrefs.putInt2(((Number) o).intValue(), "timer_len");
                screen.host.popScreen();
                screen.onResume();
                return Unit.INSTANCE;
            }
            case 18: {
                // The system asks the user to confirm the uninstall: start its activity.
                UninstallAppPage page = (UninstallAppPage) target;
                page.host.handler.post(new ResultTask(page, (Intent) o, 7));
                return Unit.INSTANCE;
            }
            case 19: {
                MenuScreen menu = (MenuScreen) target;
                String code = StringsKt.trim((CharSequence) o).toString();
                MainActivity host = menu.host;
                host.popScreen();
                MainActivity.showToast(host, "Проверка кода…", 1500L, 4);
                Context appCtx = host.getApplicationContext();
                new Thread(() -> {
                    Result result = SceneRenderer.activateCode(appCtx, code);
                    host.runOnUiThread(new ResultTask(result, menu, 8));
                }).start();
                return Unit.INSTANCE;
            }
            default:
                throw new IllegalArgumentException("SettingsAction kind " + this.kind);
        }
    }
}
