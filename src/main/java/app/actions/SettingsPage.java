/*
 * Builds one of four settings screens (display, call forwarding, sound, weather) from a page
 * number and refills its rows on every resume. The constructor uses the page to pick the title and
 * a fixed list of labels, `items2`. `onResume` then reads the current values from `AppPrefs`,
 * system settings and helper classes, and renders each one as an `OptionItem` row. Each row carries an
 * action object that is told which setting it stands for by a small index. Because the rows are
 * rebuilt on each resume, a value changed on another screen shows up as soon as the user returns
 * here.
 */
package app.actions;

import android.content.Context;
import android.provider.Settings;

import app.Strings;
import app.launcher.AppController;
import app.launcher.AppPrefs;
import app.launcher.BrightnessLevels;
import app.launcher.CurrencyRate;
import app.launcher.DeferredAction;
import app.launcher.OptionItem;
import app.launcher.MissedRemindScheduler;
import app.launcher.OptionList;
import app.launcher.StringPair;
import app.launcher.ThemePalette;
import app.launcher.TonePlayer;
import com.belnovio.launcher.MainActivity;
import format.PhoneUtilsKt;
import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class SettingsPage extends OptionList {
    /**
     * Selects the title, the label list and the `onResume` branch: 0 display, 1 forwarding, 2
     * sound, and 3 reaches the default (weather) branch.
     */
    public final int page;
    /**
     * Per-page labels: `DialCode` entries on page 1, and elsewhere the strings that `onResume`
     * indexes to show the current choice.
     */
    public final List items2;

    public SettingsPage(MainActivity host, int page) {
        // `titleFor` is static so it can run before the superclass constructor; `items2` is only
        // assigned after it returns.
        super(host, titleFor(page), null, false, 12);
        this.page = page;
        this.items2 = itemsFor(page);
    }

    /**
     * Any page other than 1–3, including 0, falls to the display title.
     */
    private static String titleFor(int page) {
        switch (page) {
            case 1:
                return "Переадресация";
            case 2:
                return "Звук";
            case 3:
                return "Погода";
            default:
                return "Дисплей";
        }
    }

    /**
     * Uses the same page mapping as `titleFor`. The page 0 labels line up with the brightness
     * level index, so level 0 shows the first label and level 3 shows "3".
     */
    private static List itemsFor(int page) {
        switch (page) {
            case 1:
                // Each `DialCode` holds the row title and two code strings, which are identical
                // here.
                return kotlin.collections.CollectionsKt.listOf(new DialCode[]{new DialCode("Все вызовы", "21", "21"), new DialCode("Если занят", "67", "67"), new DialCode("Нет ответа", "61", "61"), new DialCode("Недоступен", "62", "62")});
            case 2:
                return kotlin.collections.CollectionsKt.listOf(new String[]{"Выкл.", "Тихо", "Громко"});
            case 3:
                return kotlin.collections.CollectionsKt.listOf(new String[]{"По телефону, иначе город", "Только город"});
            default:
                return kotlin.collections.CollectionsKt.listOf(new String[]{"Авто", "1", "2", "3", "4", "5"});
        }
    }

    @Override
    public final void onResume() {
        // Locals keep the branches short. All values are read fresh, so nothing here is cached
        // between resumes.
        Context context = this.host;
        List items = this.items2;
        switch (this.page) {
            case 0: {
                // Index of the first backlight timeout that is not shorter than the system one
                Iterator iterator = BrightnessLevels.TIMEOUT_MILLIS.iterator();
                int timeoutIndex = 0;
                while (true) {
                    if (!iterator.hasNext()) {
                        timeoutIndex = -1;
                        break;
                    }
                    int millis = ((Number) iterator.next()).intValue();
                    if (millis >= Settings.System.getInt(context.getContentResolver(), "screen_off_timeout", 30000)) {
                        break;
                    }
                    timeoutIndex++;
                }
                // If every entry is shorter than the system timeout, the loop leaves -1, so the
                // last (longest) entry is shown instead.
                if (timeoutIndex < 0) {
                    timeoutIndex = BrightnessLevels.TIMEOUT_MILLIS.size() - 1;
                }
                List themeNames = ThemePalette.themeNames;
                // The stored theme index, default 0, is clamped into the list range; a stale value
                // of 7 with four themes shows theme 3.
                String theme = (String) themeNames.get(PhoneUtilsKt.coerceIn(AppPrefs.getInt2(0, "theme_v2"), 0, themeNames.size() - 1));
                // The second argument of `DisplaySettingsAction` (0–5) tells the shared action
                // class which display row was tapped.
                OptionItem themeItem = new OptionItem("Тема", theme, null, null, new DisplaySettingsAction(this, 0), 12);
                String lcdEffect = TelephonyMediaUtils.emptyForFlag(AppPrefs.getBoolean2("lcd_effect", true));
                OptionItem lcdItem = new OptionItem("Эффект ЖК", lcdEffect, null, null, new DisplaySettingsAction(this, 1), 12);
                String animation = AppPrefs.isTransitions() ? "плавная" : "без анимации";
                OptionItem animationItem = new OptionItem("Анимация окон", animation, null, null, new DisplaySettingsAction(this, 2), 12);
                String bigFont = TelephonyMediaUtils.emptyForFlag(AppPrefs.getBoolean2("big_font", false));
                OptionItem bigFontItem = new OptionItem("Крупный шрифт", bigFont, null, null, new DisplaySettingsAction(this, 3), 12);
                // The brightness level from `BrightnessLevels` is used directly as an index into
                // the page 0 labels.
                String brightness = (String) items.get(BrightnessLevels.getBrightnessLevel(context));
                OptionItem brightnessItem = new OptionItem("Яркость", brightness, null, null, new DisplaySettingsAction(this, 4), 12);
                String timeout = (String) BrightnessLevels.TIMEOUT_LABELS.get(timeoutIndex);
                // The timeout row gets the resolved index rather than the raw milliseconds.
                CallAction3 timeoutAction = new CallAction3(this, timeoutIndex, 1);
                OptionItem timeoutItem = new OptionItem("Подсветка", timeout, null, null, timeoutAction, 12);
                // Slots 0 and 1 stay null, and the rows fill slots 2–8 in display order.
                OptionItem[] messages = new OptionItem[9];
                messages[0] = null;
                messages[1] = null;
                String batteryPercent = TelephonyMediaUtils.emptyForFlag(AppPrefs.getBoolean2("battery_pct", false));
                OptionItem batteryItem = new OptionItem("Заряд в %", batteryPercent, null, null, new DisplaySettingsAction(this, 5), 12);
                messages[2] = themeItem;
                messages[3] = lcdItem;
                messages[4] = animationItem;
                messages[5] = bigFontItem;
                messages[6] = brightnessItem;
                messages[7] = timeoutItem;
                messages[8] = batteryItem;
                this.setItems(kotlin.collections.CollectionsKt.listOfNotNull(messages));
                return;
            }
            case 1: {
                // Builds one forwarding row per `DialCode`, in the order from `itemsFor`. Each
                // row's `CallActionHandler` holds its own `DialCode`.
                ArrayList messages = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(items, 10));
                for (DialCode dialCode : (List<DialCode>) items) {
                    String title = dialCode.title;
                    messages.add(new OptionItem(title, null, null, null, new CallActionHandler(this, dialCode, 0), 14));
                }
                DeferredAction cancelAll = new DeferredAction(6, this);
                // The cancel-all row is appended after the per-code rows, so it is always last.
                this.setItems(kotlin.collections.CollectionsKt.plus(messages, new OptionItem("Отменить все переадресации", null, null, null, cancelAll, 14)));
                return;
            }
            case 2: {
                List ringtoneTunes = TonePlayer.ringtoneTunes;
                // Ring and SMS tune indices are clamped into their lists, so a stored index past
                // the end shows the last tune. The ring tune defaults to 0 and the SMS tune to 5
                // before clamping.
                String ringtone = ((StringPair) ringtoneTunes.get(PhoneUtilsKt.coerceIn(AppPrefs.getInt2(0, "ring_tune"), 0, ringtoneTunes.size() - 1))).first;
                OptionItem ringtoneItem = new OptionItem("Мелодия звонка", ringtone, null, null, new SettingsAction(this, 0), 12);
                OptionItem volumeItem = new OptionItem("Громкость", "звонок, SMS, будильник…", null, null, new SettingsAction(this, 1), 12);
                boolean vibrate;
                // Vibration counts as on only when the system value is exactly 1; any other value
                // or any exception while reading shows it as off.
                try {
                    if (Settings.System.getInt(context.getContentResolver(), "vibrate_when_ringing", 0) == 1) {
                        vibrate = true;
                    } else {
                        vibrate = false;
                    }
                } catch (Exception e) {
                    vibrate = false;
                }
                String vibrateText = TelephonyMediaUtils.emptyForFlag(vibrate);
                OptionItem vibrateItem = new OptionItem("Вибрация при звонке", vibrateText, null, null, new SettingsAction(this, 2), 12);
                List remindLabels = MissedRemindScheduler.remindLabels;
                // The stored minutes are looked up in `MISSED_REMINDS_MIN`. A value not in that
                // list gives -1, and the first label is shown.
                int remindIndex = MissedRemindScheduler.remindOptions.indexOf(MissedRemindScheduler.getMissedRemindMinutes());
                String remind = (String) remindLabels.get(remindIndex < 0 ? 0 : remindIndex);
                OptionItem remindItem = new OptionItem("Напомин. о пропущенных", remind, null, null, new SettingsAction(this, 3), 12);
                String talkHourly = AppPrefs.getPrefs().getBoolean("talk_hourly", false) ? "каждый час" : "выкл.";
                OptionItem talkItem = new OptionItem("Говорящие часы", talkHourly, null, null, new SettingsAction(this, 4), 12);
                List smsTunes = TonePlayer.smsTunes;
                String smsTune = ((StringPair) smsTunes.get(PhoneUtilsKt.coerceIn(AppPrefs.getInt2(5, "sms_tune"), 0, smsTunes.size() - 1))).first;
                OptionItem smsItem = new OptionItem("Сигнал SMS", smsTune, null, null, new SettingsAction(this, 5), 12);
                OptionItem[] messages = new OptionItem[7];
                // Key tones default to 1 and are clamped to 0..2, matching the three page 2
                // labels.
                String keyTones = (String) items.get(PhoneUtilsKt.coerceIn(AppPrefs.getInt2(1, "key_tones"), 0, 2));
                OptionItem keyTonesItem = new OptionItem("Тоны клавиш", keyTones, null, null, new SettingsAction(this, 6), 12);
                messages[0] = ringtoneItem;
                messages[1] = volumeItem;
                messages[2] = vibrateItem;
                messages[3] = remindItem;
                messages[4] = talkItem;
                messages[5] = smsItem;
                messages[6] = keyTonesItem;
                this.setItems(kotlin.collections.CollectionsKt.listOf(messages));
                return;
            }
            default: {
                // A `wx_at` of 0 means no weather update has been stored.
                long updatedAt = AppPrefs.getPrefs().getLong("wx_at", 0L);
                // Place label index 0 is used when phone location is on, otherwise index 1.
                String place = (String) items.get(!AppController.usesPhoneLocation() ? 1 : 0);
                OptionItem placeItem = new OptionItem("Место", place, null, null, new MenuAction(this, 4), 12);
                CurrencyRate city = AppController.getCity();
                String cityName;
                // A missing city or a city without a name both fall back to the placeholder text.
                if (city == null || (cityName = city.name) == null) {
                    cityName = "не указан";
                }
                OptionItem cityItem = new OptionItem("Город", cityName, null, null, new MenuAction(this, 5), 12);
                boolean usesPhoneLocation = AppController.usesPhoneLocation();
                String stationName = null;
                OptionItem permissionItem;
                // The permission row appears only when phone location is used and permission is
                // missing. The geolocation row below needs the permission to be granted, so at
                // most one of the two rows is non-null.
                if (usesPhoneLocation && !AppController.hasLocationPermission(context)) {
                    permissionItem = new OptionItem("Доступ к местоположению", "нет — разрешить", null, null, new MenuAction(this, 6), 12);
                } else {
                    permissionItem = null;
                }
                OptionItem locationItem;
                if (AppController.usesPhoneLocation() && AppController.hasLocationPermission(context) && !AppController.isLocationEnabled(context)) {
                    locationItem = new OptionItem("Геолокация", "выключена — включить", null, null, new MenuAction(this, 7), 12);
                } else {
                    locationItem = null;
                }
                String updated;
                if (updatedAt > 0L) {
                    // `Locale.US` keeps the digits ASCII whatever the device locale is; a
                    // timestamp shows as, say, "05.03 14:07".
                    Locale locale = Locale.US;
                    updated = Strings.concat("обновлено ", new SimpleDateFormat("dd.MM HH:mm", locale).format(new Date(updatedAt)));
                } else {
                    updated = "нет данных";
                }
                OptionItem refreshItem = new OptionItem("Обновить сейчас", updated, null, null, new MenuAction(this, 8), 12);
                String savedStation = AppPrefs.getPrefs().getString("wx_st_name", null);
                // A saved station name is shown only when `wx_st` is also set to something other
                // than "-", which is its default when missing.
                if (savedStation != null && !Intrinsics.areEqual(AppPrefs.getPrefs().getString("wx_st", "-"), "-")) {
                    stationName = savedStation;
                }
                String station = stationName == null ? "станции рядом нет — по прогнозу" : stationName;
                // `CalcMemoryClear(1)` falls to its default case and does nothing, so tapping this
                // row has no effect.
                OptionItem stationItem = new OptionItem("Фактическая погода", station, null, null, new CalcMemoryClear(1), 12);
                OptionItem[] messages = new OptionItem[7];
                OptionItem sourceItem = new OptionItem("Источник", "METAR, MET Norway", null, null, new MenuAction(this, 9), 12);
                messages[0] = placeItem;
                messages[1] = cityItem;
                messages[2] = permissionItem;
                messages[3] = locationItem;
                messages[4] = refreshItem;
                messages[5] = stationItem;
                messages[6] = sourceItem;
                this.setItems(kotlin.collections.CollectionsKt.listOfNotNull(messages));
                return;
            }
        }
    }
}
