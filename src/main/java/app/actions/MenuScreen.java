/*
 * The titled options list behind the keypad sub-menus (settings, organizer, SMS, service, alarm,
 * snake and the rest). kind picks which rows onResume builds: each row is an OptionItem whose
 * subtitle shows the current value read fresh from AppPrefs or the system, and whose action is
 * one of the (MenuScreen, int) action classes, so after an action calls onResume the row shows
 * the new value. Also closes a running app (closeAppTask) and gives the alarm status text.
 */
package app.actions;

import android.media.AudioManager;
import android.provider.Settings;

import app.MainMenuActions;
import app.launcher.AppController;
import app.launcher.AppPrefs;
import app.launcher.AutoReplyText;
import app.launcher.DeferredTask2;
import app.launcher.VolumeOption;
import app.launcher.KioskManager;
import app.launcher.OptionItem;
import app.launcher.NamePair;
import app.launcher.OptionList;
import app.launcher.ReportManager;
import app.launcher.SceneRenderer;
import app.launcher.StringPair;
import app.launcher.Torch;
import app.launcher.TonePlayer;
import app.launcher.Translator;
import com.belnovio.launcher.MainActivity;
import com.belnovio.launcher.ime.QinIme;
import format.PhoneUtilsKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Holds no state of its own beyond kind, so every subtitle reflects preferences and system values
 * as they are when onResume runs. That is why the row actions can simply call onResume after
 * changing a setting to refresh the screen.
 */
public class MenuScreen extends OptionList {
    /** Alarm screen ("Будильник", the one-argument constructor). */
    public static final int KIND_ALARM = 0;
    /** SMS main menu ("Сообщения", main menu via ValueMapper(27)). */
    public static final int KIND_SMS = 2;
    /** Protected service menu ("Сервис", after the service code, SettingsAction(12)). */
    public static final int KIND_SERVICE = 3;
    /** Apps list ("Приложения", main menu via ValueMapper(28)), with the running ones to close. */
    public static final int KIND_APPS = 18;

    /** Which rows onResume builds; the callers pass it as the last constructor argument. */
    public final int kind;

    /** Bit 4 of defaults starts with no items, bit 8 turns numbering off (as OptionList). */
    public MenuScreen(MainActivity host, String title, List items, boolean numbered, int defaults, int kind) {
        // kind is assigned only after the OptionList constructor returns, so any overridden method
        // that the superclass constructor calls would still see kind as 0, the alarm layout.
        super(host, title, items, numbered, defaults);
        this.kind = kind;
    }

    /** The alarm screen. */
    public MenuScreen(MainActivity host) {
        // defaults 12 is 8 | 4: bit 4 starts the list with no items and bit 8 turns numbering off.
        // items is null here because onResume supplies the rows.
        this(host, "Будильник", null, false, 12, KIND_ALARM);
    }

    /** On/off word shown as a toggle row's subtitle. */
    private static String onOff(boolean on) {
        // Every toggle row in onResume uses this helper, so all on/off subtitles show the same two
        // words.
        return on ? "вкл." : "выкл.";
    }

    /** Minutes after midnight as HH:MM, e.g. 420 gives "07:00". */
    private static String hhmm(int minutes) {
        // Locale.US keeps ASCII digits whatever the device locale is. Values are not wrapped at a
        // day, so 1500 prints as 25:00.
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    private static OptionItem row(String text, String subtitle, Function0 action) {
        // Rows have no checked state and no tag. The last argument is 14 when there is no subtitle
        // and 12 when there is one, so "Калькулятор" with a null subtitle gets 14 and "Баланс"
        // with "*100#" gets 12.
        return new OptionItem(text, subtitle, null, null, action, subtitle == null ? 14 : 12);
    }

    /** The alarm's repeat mode (alarm_repeat, default 1) from OptionPicker.repeatOptions. */
    private static String repeatMode() {
        List repeat = OptionPicker.repeatOptions;
        // The stored index goes through coerceIn with bounds 0 and size − 1 before get, so the
        // lookup stays inside repeatOptions even if the preference holds a larger number.
        return (String) repeat.get(PhoneUtilsKt.coerceIn(AppPrefs.getInt2(1, "alarm_repeat"), 0, repeat.size() - 1));
    }

    /** The "on" alarm text: time and repeat mode from alarm_time (default 420) and alarm_repeat. */
    public static String getAlarmStatusText() {
        // With both preferences unset, alarm_time 420 and alarm_repeat 1 give "Будильник 07:00, "
        // followed by entry 1 of repeatOptions, lowercased with Locale.ROOT.
        return "Будильник " + hhmm(AppPrefs.getInt2(420, "alarm_time")) + ", " + repeatMode().toLowerCase(Locale.ROOT);
    }

    /**
     * Closes one app from the per-app submenu of the apps list: pops the submenu, finishes the
     * app's task, reports it and rebuilds the list.
     */
    public final void closeAppTask(String pkg, String label) {
        MainActivity host = this.host;
        // The per-app submenu is popped before the app is stopped, so the toast and the rebuilt
        // list appear on this screen rather than on the submenu.
        host.popScreen();
        boolean closed = UsageStatsHelper.forceStopApp(host, pkg);
        // The toast text depends only on forceStopApp's result and shows for 1200 ms.
        MainActivity.showToast(host, closed ? "Закрыто: " + label : "Не удалось закрыть: " + label, 1200L, 4);
        // Rebuilding re-reads the recent-use map and the stoppable check, so the row changes only
        // if those now report differently.
        onResume();
    }

    /** Name of the current interface language, from Translator.languages. */
    private static String currentLanguageName() {
        // ui_lang defaults to "ru". This is the same key that the language list in case 10 marks
        // as checked.
        String code = AppPrefs.getStringOr("ui_lang", "ru");
        for (Object o : Translator.languages) {
            Pair lang = (Pair) o;
            if (code.equals(lang.getFirst())) return (String) lang.getSecond();
        }
        // A code missing from Translator.languages is shown as the raw code itself, so a stored
        // "xx" is displayed as "xx".
        return code;
    }

    private String versionName() {
        try {
            // Both a thrown exception, such as a missing package, and a null versionName end up as
            // "?", so the "версия" subtitle always has some text.
            String v = host.getPackageManager().getPackageInfo(host.getPackageName(), 0).versionName;
            return v == null ? "?" : v;
        } catch (Exception e) {
            return "?";
        }
    }

    @Override
    public void onResume() {
        // The whole row list is built fresh on each call and handed to setItems once at the end.
        // Calling this again after any change is enough to refresh every subtitle.
        MainActivity host = this.host;
        ArrayList<OptionItem> rows = new ArrayList<>();
        // A kind with no case here, such as 12 or any value above 25, falls to default and gets an
        // empty list.
        switch (this.kind) {
            case KIND_ALARM: {
                boolean on = AppPrefs.getBoolean2("alarm_on", false);
                // Only an enabled alarm shows the full time and repeat text. A disabled one shows
                // "выкл.".
                rows.add(row("Будильник", on ? getAlarmStatusText() : onOff(false), new AlarmMenuAction(this, 0)));
                rows.add(row("Время сигнала", hhmm(AppPrefs.getInt2(420, "alarm_time")), new AlarmMenuAction(this, 1)));
                rows.add(row("Повтор", repeatMode(), new AlarmMenuAction(this, 2)));
                List<StringPair> tunes = TonePlayer.ringtoneTunes;
                // alarm_tune indexes ringtoneTunes itself (the picker leaves out entry 0).
                rows.add(row("Мелодия", tunes.get(PhoneUtilsKt.coerceIn(AppPrefs.getInt2(6, "alarm_tune"), 0, tunes.size() - 1)).first, new AlarmMenuAction(this, 3)));
                break;
            }
            case 1:
            case 5: {
                // 1: apps shown in the kiosk menu, checked = allowed. 5: apps kept unhidden in kiosk
                // mode so they can work in the background, checked = kept.
                boolean allowList = this.kind == 1;
                // The set is read once per rebuild. Each lambda captures the on value from this
                // moment, so a press sets the opposite of what the row showed and then rebuilds to
                // show the stored result.
                Set<String> checked = allowList ? AppPrefs.getAllowedApps() : AppPrefs.getBackgroundApps();
                for (Object o : KioskManager.getLaunchableApps(host)) {
                    NamePair app = (NamePair) o;
                    String pkg = app.name;
                    boolean on = checked.contains(pkg);
                    // A checkable row: the checked flag is on, the tag is the package name, and
                    // the last argument is 2. The language and messenger rows use the same form.
                    rows.add(new OptionItem(app.value, null, on, pkg, () -> {
                        if (allowList) {
                            KioskManager.setAppAllowed(host, pkg, !on);
                        } else {
                            KioskManager.setBackgroundAppAllowed(host, pkg, !on);
                        }
                        onResume();
                        return Unit.INSTANCE;
                    }, 2));
                }
                break;
            }
            case KIND_SMS: {
                rows.add(row("Новое сообщение", null, new SmsMenuActions(this, 0)));
                // The "Переписки" row exists only while sms_chats is true, which is its default.
                // Each row carries its own SmsMenuActions number, so the later rows keep their
                // actions when it is absent.
                if (AppPrefs.getBoolean2("sms_chats", true)) {
                    rows.add(row("Переписки", null, new SmsMenuActions(this, 6)));
                }
                rows.add(row("Входящие", null, new SmsMenuActions(this, 7)));
                rows.add(row("Отправленные", null, new SmsMenuActions(this, 8)));
                rows.add(row("Черновики", null, new SmsMenuActions(this, 9)));
                rows.add(row("Шаблоны", null, new SmsMenuActions(this, 10)));
                rows.add(row("Уведомления", null, new SmsMenuActions(this, 11)));
                rows.add(row("Настройки SMS", null, new SmsMenuActions(this, 12)));
                rows.add(row("Удалить", null, new SmsMenuActions(this, 13)));
                break;
            }
            case KIND_SERVICE: {
                boolean kiosk = AppPrefs.isKiosk();
                rows.add(row("Настройка", null, new KioskActions(this, 0)));
                // The action number follows the current state: 1 while kiosk mode is on, 2 while
                // it is off.
                rows.add(row("Режим кирпича", onOff(kiosk), new KioskActions(this, kiosk ? 1 : 2)));
                rows.add(row("Связь", null, new KioskActions(this, 3)));
                rows.add(row("Лицензия", null, new KioskActions(this, 4)));
                // Comparing with Boolean.TRUE means a null consent shows "выкл." just like a false
                // one.
                rows.add(row("Отчёты об ошибках", onOff(Intrinsics.areEqual(ReportManager.getReportConsent(), Boolean.TRUE)), new KioskActions(this, 5)));
                rows.add(row("Отправить отчёт", null, new KioskActions(this, 6)));
                rows.add(row("Разрешить", "приложений: " + AppPrefs.getAllowedApps().size(), new KioskActions(this, 7)));
                rows.add(row("Не блокировать", "приложений: " + AppPrefs.getBackgroundApps().size(), new KioskActions(this, 8)));
                rows.add(row("Удалить приложение", null, new KioskActions(this, 9)));
                rows.add(row("Анимация окон", AppPrefs.isTransitions() ? "плавная" : "без анимации", new KioskActions(this, 10)));
                // DeferredTask2's default kind flips wx_on, then KioskActions(11) re-reads these rows.
                rows.add(row("Погода", onOff(AppController.isEnabled()), new DeferredTask2(host, new KioskActions(this, 11), 20)));
                rows.add(row("Обновление", "версия " + versionName(), new KioskActions(this, 12)));
                rows.add(row("Настройки Android", null, new KioskActions(this, 13)));
                rows.add(row("PIN-код", onOff(AppPrefs.getBoolean2("pin_on", false)), new KioskActions(this, 14)));
                rows.add(row("Отладка по USB", onOff(AppPrefs.getBoolean2("kiosk_adb", false)), new KioskActions(this, 15)));
                rows.add(row("Установка APK", AppPrefs.isKioskInstall() ? "разрешена" : "запрещена", new KioskActions(this, 16)));
                // Only the exact string "0000" gets the prompt to change the code. Any other value
                // shows "изменён".
                rows.add(row("Сервисный код", AppPrefs.getServiceCode().equals("0000") ? "0000 — смените" : "изменён", new KioskActions(this, 17)));
                rows.add(row("Лаунчер", null, new KioskActions(this, 18)));
                break;
            }
            case 4: {
                // autoreply_on is read straight from the preferences object. Case 21 reads the
                // same key for its "Автоответ SMS" row, so both screens show the same state.
                rows.add(row("Автоответ", onOff(AppPrefs.getPrefs().getBoolean("autoreply_on", false)), new AutoReplyAction(this, 0)));
                rows.add(row("Текст", AutoReplyText.getAutoReplyText(), new AutoReplyAction(this, 1)));
                List tips = AutoReplyText.TIPS;
                // autoreply_mode defaults to 2 and is clamped into the range of TIPS before being
                // used as an index.
                rows.add(row("Когда отвечать", (String) tips.get(PhoneUtilsKt.coerceIn(AppPrefs.getPrefs().getInt("autoreply_mode", 2), 0, tips.size() - 1)), new AutoReplyAction(this, 2)));
                rows.add(row("Подсказка", null, new AutoReplyAction(this, 3)));
                break;
            }
            case 6: {
                rows.add(row("Ответ любой клавишей", onOff(AppPrefs.getBoolean2("any_key_answer", false)), new CallsMenuAction(this, 0)));
                rows.add(row("Запись разговоров", onOff(AppPrefs.getBoolean2("call_record", true)), new CallsMenuAction(this, 1)));
                rows.add(row("Записи разговоров", null, new CallsMenuAction(this, 2)));
                rows.add(row("Быстрый набор", null, new CallsMenuAction(this, 3)));
                rows.add(row("Чёрный список", null, new CallsMenuAction(this, 4)));
                rows.add(row("Счётчики", null, new CallsMenuAction(this, 5)));
                rows.add(row("Услуги сети", null, new CallsMenuAction(this, 6)));
                rows.add(row("Код баланса", AppPrefs.getStringOr("balance_code", "*100#"), new CallsMenuAction(this, 7)));
                ArrayList names = TelephonyMediaUtils.getSimNames(host);
                // The SIM row exists only when more than one SIM name is reported.
                if (names.size() > 1) {
                    ArrayList choices = (ArrayList) CollectionsKt.plus(PhoneUtilsKt.singletonListOf("Спрашивать каждый раз"), names);
                    // Index 0 of choices is "Спрашивать каждый раз", so a stored SIM value of −1
                    // selects it and 1 selects the second SIM name. An index past the end gives
                    // null, which falls back to choices[0].
                    String current = (String) CollectionsKt.getOrNull(choices, AppPrefs.getSimCalls() + 1);
                    rows.add(row("SIM для вызовов", current == null ? (String) choices.get(0) : current, new DeferredTask2(this, choices, 9)));
                }
                break;
            }
            case 7:
                // KioskActions(11) only re-runs onResume: the rows show the new SIM choice.
                rows.addAll(TelephonyMediaUtils.buildSimMenu(host, new KioskActions(this, 11)));
                break;
            case 8: {
                String lang = AppPrefs.getStringOr("lang", "ru");
                // Any stored T9 language other than "ru" is shown as "English".
                rows.add(row("Язык T9", lang.equals("ru") ? "Русский" : "English", new ToggleAction(this, 0)));
                rows.add(row("Словарь T9", onOff(AppPrefs.getBoolean2("t9", true)), new ToggleAction(this, 1)));
                String current = null;
                try {
                    // If this lookup throws, current stays null, so the row reports the keyboard
                    // as off.
                    current = Settings.Secure.getString(host.getContentResolver(), "default_input_method");
                } catch (Exception e) {
                }
                // QinIme counts as the default only when its short flattened component name equals
                // the stored setting exactly.
                boolean ours = new android.content.ComponentName(host, QinIme.class).flattenToShortString().equals(current);
                // While QinIme is the default, the row goes back to the previous keyboard.
                rows.add(row("Клавиатура «Кирпич T9»", ours ? "включена" : "выключена", new ImeSwitchAction(this, ours)));
                break;
            }
            case 9:
                rows.add(row("Назначить клавиши", null, new MenuActionTask(this, 0)));
                rows.add(row("Сбросить назначения", null, new MenuActionTask(this, 1)));
                rows.add(row("Тест клавиш", null, new MenuActionTask(this, 2)));
                rows.add(row("Подсказка", null, new MenuActionTask(this, 3)));
                break;
            case 10: {
                String current = AppPrefs.getStringOr("ui_lang", "ru");
                for (Object o : Translator.languages) {
                    Pair lang = (Pair) o;
                    String code = (String) lang.getFirst();
                    // Each language is checked when its code equals ui_lang and carries that code
                    // as its tag. The last argument 2 makes it a checkable row, like the kiosk app
                    // lists.
                    rows.add(new OptionItem((String) lang.getSecond(), null, code.equals(current), code, new DeferredTask2(code, this, 13), 2));
                }
                break;
            }
            case 11: {
                boolean owner = KioskManager.isDeviceOwner(host);
                rows.add(row("Device Owner", owner ? "есть" : "нет", new DeviceOwnerActions(this, 0)));
                rows.add(row("Выйти", "телефон станет обычным", new DeviceOwnerActions(this, 1)));
                // The row that removes Device Owner is added only while the launcher is the device
                // owner.
                if (owner) {
                    rows.add(row("Снять Device Owner", null, new DeviceOwnerActions(this, 2)));
                }
                rows.add(row("Удалить лаунчер", null, new DeviceOwnerActions(this, 3)));
                break;
            }
            case 13: {
                // Messenger sources shown in the conversations list (CallLogPage reads msg_hidden by
                // these names): checked = not hidden.
                Set<String> hidden = AppPrefs.getHiddenMessages();
                for (String pkg : new String[]{"MAX", "Telegram", "WhatsApp"}) {
                    // Every row's action receives the same hidden set object that was read for
                    // this rebuild, along with its own name.
                    rows.add(new OptionItem(pkg, null, !hidden.contains(pkg), pkg, new DialogAction2(hidden, pkg, this, 2), 2));
                }
                break;
            }
            case 14:
                rows.add(row("Переадресация", null, new SettingsActions(this, 0)));
                rows.add(row("Ожидание вызова", null, new SettingsActions(this, 1)));
                rows.add(row("Скрыть мой номер", onOff(AppPrefs.getPrefs().getBoolean("hide_id", false)), new SettingsActions(this, 2)));
                rows.add(row("Показ номера", "*#30#", new SettingsActions(this, 3)));
                rows.add(row("Запрет контента", "*111*0887#", new SettingsActions(this, 4)));
                break;
            case 15: {
                rows.add(row("Ночной режим", onOff(SceneRenderer.isNightOn()), new NightModeActions(this, 0)));
                // The defaults are 23*60 = 1380, shown as "23:00", and 7*60 = 420, shown as
                // "07:00".
                rows.add(row("Начало ночи", hhmm(AppPrefs.getPrefs().getInt("night_from", 23 * 60)), new NightModeActions(this, 1)));
                rows.add(row("Конец ночи", hhmm(AppPrefs.getPrefs().getInt("night_to", 7 * 60)), new NightModeActions(this, 2)));
                rows.add(row("Избранные со звуком", onOff(AppPrefs.getPrefs().getBoolean("night_starred", true)), new NightModeActions(this, 3)));
                rows.add(row("Повторный звонок со звуком", onOff(AppPrefs.getPrefs().getBoolean("night_repeat", true)), new NightModeActions(this, 4)));
                rows.add(row("Подсказка", null, new NightModeActions(this, 5)));
                break;
            }
            case 16: {
                boolean alarmOn = AppPrefs.getBoolean2("alarm_on", false);
                rows.add(row("FM-радио", null, new MainMenuAction(this, 0)));
                rows.add(row("Баланс", AppPrefs.getStringOr("balance_code", "*100#"), new MainMenuAction(this, 1)));
                // The torch subtitle reads the static torchOn flag at build time, so it changes
                // only after a rebuild.
                rows.add(row("Фонарик", onOff(Torch.torchOn), new MainMenuAction(this, 2)));
                rows.add(row("Будильник", alarmOn ? getAlarmStatusText() : onOff(false), new MainMenuAction(this, 3)));
                rows.add(row("Калькулятор", null, new MainMenuAction(this, 4)));
                rows.add(row("Диктофон", null, new MainMenuAction(this, 5)));
                rows.add(row("Секундомер", null, new MainMenuAction(this, 6)));
                rows.add(row("Таймер", null, new MainMenuAction(this, 7)));
                rows.add(row("Напоминания", null, new MainMenuAction(this, 8)));
                rows.add(row("Заметки", null, new MainMenuAction(this, 9)));
                rows.add(row("Сведения", null, new MainMenuAction(this, 10)));
                break;
            }
            case 17: {
                // With a PIN set, the screen offers to change it (4) or turn it off (3). Without
                // one, it offers to turn it on (1). The lock and hint rows are always added.
                if (AppPrefs.getBoolean2("pin_on", false)) {
                    rows.add(row("Сменить PIN-код", null, new PinSettingsAction(this, 4)));
                    rows.add(row("Выключить PIN-код", null, new PinSettingsAction(this, 3)));
                } else {
                    rows.add(row("Включить PIN-код", null, new PinSettingsAction(this, 1)));
                }
                rows.add(row("Заблокировать сейчас", null, new PinSettingsAction(this, 5)));
                rows.add(row("Подсказка", null, new PinSettingsAction(this, 2)));
                break;
            }
            case KIND_APPS: {
                // Launchable apps (in kiosk only the allowed ones). An app used since it was last
                // closed gets its package as tag, so UsageAccessAction(1) closes exactly those.
                Set<String> allowed = AppPrefs.getAllowedApps();
                boolean kiosk = AppPrefs.isKiosk();
                Map recent = UsageStatsHelper.getRecentlyUsedPackages(host);
                boolean anyRunning = false;
                for (Object o : KioskManager.getLaunchableApps(host)) {
                    NamePair app = (NamePair) o;
                    String pkg = app.name;
                    String label = app.value;
                    // Outside kiosk mode every launchable app is listed. In kiosk mode an app
                    // missing from the allowed set is skipped entirely.
                    if (kiosk && !allowed.contains(pkg)) continue;
                    // One launch lambda serves both the plain row and the "Открыть" entry of the
                    // submenu. When launchApp returns false, a 1500 ms toast is shown.
                    Function0 launch = () -> {
                        if (!KioskManager.launchApp(host, pkg)) {
                            MainActivity.showToast(host, "Не удалось открыть", 1500L, 4);
                        }
                        return Unit.INSTANCE;
                    };
                    // An app gets the open/close submenu only if it is in the recent-use map and
                    // isStoppable also accepts it. Otherwise its row just launches it.
                    if (recent.containsKey(pkg) && UsageStatsHelper.isStoppable(host, pkg)) {
                        anyRunning = true;
                        // self is a separate OptionItem with the same label, subtitle and tag but
                        // no action and last argument 16. It is built only to be passed with pkg
                        // to the "Закрыть" action, and it is not the row added to the list.
                        OptionItem self = new OptionItem(label, "открыто", null, pkg, null, 16);
                        rows.add(new OptionItem(label, "открыто", null, pkg, () -> {
                            List options = CollectionsKt.listOf(new OptionItem[]{
                                    new OptionItem("Открыть", null, null, null, () -> {
                                        // The submenu is popped before launching, so returning to
                                        // the launcher shows the apps list.
                                        host.popScreen();
                                        return launch.invoke();
                                    }, 14),
                                    new OptionItem("Закрыть", null, null, null, new DialogAction2(this, pkg, self, 0), 14)});
                            // defaults 8 turns numbering off. The two options are passed in, so
                            // bit 4 is not set.
                            host.openScreen(new OptionList(host, label, options, false, 8));
                            return Unit.INSTANCE;
                        }, 0));
                    } else {
                        rows.add(new OptionItem(label, null, null, null, launch, 14));
                    }
                }
                // Without usage-stats access the list ends with the row that asks for it and never
                // offers "Закрыть все". With access, "Закрыть все" appears only if at least one
                // row was marked "открыто".
                if (!UsageStatsHelper.hasUsageStatsAccess(host)) {
                    rows.add(row("Открыть доступ к статистике", "нужен, чтобы закрывать приложения", new UsageAccessAction(this, 0)));
                } else if (anyRunning) {
                    rows.add(row("Закрыть все", null, new UsageAccessAction(this, 1)));
                }
                break;
            }
            case 19:
                rows.add(row("Звук", null, new SettingsMenuAction(this, 0)));
                rows.add(row("Язык/Lang/语言", currentLanguageName(), new SettingsMenuAction(this, 1)));
                rows.add(row("Дисплей", null, new SettingsMenuAction(this, 2)));
                rows.add(row("Вызовы", null, new SettingsMenuAction(this, 3)));
                // When night mode is on the subtitle shows its range, so 1380 and 420 give
                // "23:00–07:00". Otherwise it shows "выкл.".
                rows.add(row("Ночной режим", SceneRenderer.isNightOn()
                        ? hhmm(SceneRenderer.getNightFrom()) + "–" + hhmm(SceneRenderer.getNightTo()) : onOff(false), new SettingsMenuAction(this, 4)));
                rows.add(row("Блокировка", null, new SettingsMenuAction(this, 5)));
                rows.add(row("Ввод текста", null, new SettingsMenuAction(this, 6)));
                rows.add(row("Клавиши", null, new SettingsMenuAction(this, 7)));
                rows.add(row("О телефоне", null, new SettingsMenuAction(this, 8)));
                // Unlike its neighbours, the weather row's action is built from the host activity,
                // not from this screen.
                rows.add(row("Погода", null, new MainMenuActions(host, 11)));
                rows.add(row("Сервис", null, new SettingsMenuAction(this, 9)));
                break;
            case 20:
                // The two-SIM step of the setup: DeferredCall(0) re-runs onResume after a choice.
                rows.addAll(TelephonyMediaUtils.buildSimMenu(host, new DeferredCall(this, 0)));
                break;
            case 21: {
                rows.add(row("Отчёт о доставке", onOff(AppPrefs.getBoolean2("sms_delivery", false)), new SmsSettingsAction(this, 0)));
                rows.add(row("Переписки", onOff(AppPrefs.getBoolean2("sms_chats", true)), new SmsSettingsAction(this, 1)));
                if (TelephonyMediaUtils.getSimNames(host).size() > 1) {
                    // The label index is getSimSms() + 1 into getSimLabels. An index past the end
                    // leaves the subtitle null, so row gives this entry the last argument 14.
                    String sim = (String) CollectionsKt.getOrNull(TelephonyMediaUtils.getSimLabels(host), AppPrefs.getSimSms() + 1);
                    rows.add(row("SIM для SMS", sim, new SmsSettingsAction(this, 2)));
                }
                rows.add(row("Автоответ SMS", onOff(AppPrefs.getPrefs().getBoolean("autoreply_on", false)), new SmsSettingsAction(this, 3)));
                rows.add(row("Мессенджеры", null, new SmsSettingsAction(this, 4)));
                break;
            }
            case 22:
                rows.add(row("Новая игра", null, new SnakeActions(this, 0)));
                // snake_level defaults to 5 and snake_high to 0. Both are shown as plain numbers.
                rows.add(row("Уровень", String.valueOf(AppPrefs.getInt2(5, "snake_level")), new SnakeActions(this, 1)));
                rows.add(row("Стены", onOff(AppPrefs.getBoolean2("snake_walls", false)), new SnakeActions(this, 2)));
                rows.add(row("Рекорд", String.valueOf(AppPrefs.getInt2(0, "snake_high")), new SnakeActions(this, 3)));
                rows.add(row("Инструкции", null, new SnakeActions(this, 4)));
                break;
            case 23:
                rows.add(row("Сказать время", null, new TalkActions(this, 0)));
                rows.add(row("Каждый час", onOff(AppPrefs.getPrefs().getBoolean("talk_hourly", false)), new TalkActions(this, 1)));
                break;
            case 24:
                rows.add(row("Проверить обновление", "версия " + versionName(), new SetupAction(this, 0)));
                rows.add(row("Адрес обновлений", null, new SetupAction(this, 1)));
                rows.add(row("Код полной версии", null, new SetupAction(this, 2)));
                break;
            case 25: {
                AudioManager am = host.getSystemService(AudioManager.class);
                // Each VolumeOption's code is used as an AudioManager stream type. For example, a
                // stream at 5 of a possible 7 shows "5 из 7".
                for (VolumeOption opt : VolumeSettings.options) {
                    int stream = opt.code;
                    // stream is a fresh local on each iteration, so every lambda opens VolumeItem
                    // for its own stream.
                    rows.add(row(opt.name, am.getStreamVolume(stream) + " из " + am.getStreamMaxVolume(stream), () -> {
                        host.openScreen(new VolumeItem(host, stream));
                        return Unit.INSTANCE;
                    }));
                }
                break;
            }
            default:
                break;
        }
        // This runs once for every kind after the switch, including the default case with an empty
        // list.
        setItems(rows);
    }
}
