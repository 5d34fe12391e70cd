/*
 * Provides a scrolling text screen whose behaviour is chosen by mode. Mode 0 counts calls in the
 * system call log since a stored reset time and offers a confirmed reset. Any other mode reports
 * whether the app is device owner and whether USB debugging is on; when it is not device owner, it
 * offers the system account settings. onResume rebuilds the text each time and calls refresh,
 * while getActionLabel and onAction branch on the same mode and device-owner check.
 */
package app.actions;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Settings;

import app.launcher.AppPrefs;
import app.launcher.DeferredAction;
import app.launcher.KioskManager;
import app.launcher.RootBinaryPaths;
import app.launcher.ScrollingTextElement;
import app.launcher.YesNoPrompt;
import com.belnovio.launcher.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

/** Сервисный экран: mode 0 — счётчики звонков, иначе — состояние Device Owner. */
public final class MaintenanceAction extends ScrollingTextElement {
    /**
     * Mode 0 selects the call counters and any other value selects the device-owner screen. Every
     * override switches on this field.
     */
    public final int mode;

    public MaintenanceAction(MainActivity host, String title, String text, boolean flag, int mode) {
        super(host, title, text, flag);
        this.mode = mode;
    }

    /**
     * In the device-owner mode, this returns null once the app is device owner, and "Accounts"
     * only while it is not.
     */
    @Override
    public final String getActionLabel() {
        switch (mode) {
            case 0:
                return "Сбросить";
            default: {
                Set entries = KioskManager.systemPackages;
                String label;
                if (!KioskManager.isDeviceOwner(host)) {
                    int defaultFlags = RootBinaryPaths.defaultFlags;
                    label = "Аккаунты";
                } else {
                    label = null;
                }
                return label;
            }
        }
    }

    @Override
    public final void onResume() {
        int adbEnabled = 0;
        Context host = this.host;
        switch (mode) {
            case 0: {
                // Статистика журнала звонков с момента последнего сброса счётчиков
                long from = AppPrefs.getPrefs().getLong("counters_from", 0L);
                kotlin.Pair lastCall = null;
                int outgoing = 0;
                long outgoingTime = 0L;
                int incoming = 0;
                long incomingTime = 0L;
                int missed = 0;
                try {
                    ContentResolver contentResolver = host.getContentResolver();
                    Uri uri = CallLog.Calls.CONTENT_URI;
                    String[] projection = {"type", "duration", "date"};
                    // The filter "date>?" is strict, so a call stamped exactly at the reset moment
                    // is excluded. Sorting newest first makes the first row with a non-zero
                    // duration the most recent real conversation.
                    Cursor cursor = contentResolver.query(uri, projection, "date>?",
                            new String[]{String.valueOf(from)}, "date DESC");
                    if (cursor != null) {
                        try {
                            while (cursor.moveToNext()) {
                                // The column indexes follow the projection order: 0 is type and 1
                                // is duration.
                                int type = cursor.getInt(0);
                                long duration = cursor.getLong(1);
                                // The last call is taken only once, from the first row with a
                                // non-zero duration, so zero-length calls never become the last
                                // conversation.
                                if (lastCall == null && duration > 0L) {
                                    lastCall = new kotlin.Pair(Integer.valueOf(type), Long.valueOf(duration));
                                }
                                // In CallLog, type 1 is incoming and type 2 is outgoing. Every
                                // other type is counted as missed, and its duration is not added
                                // to any total.
                                if (type == 1) {
                                    incoming++;
                                    incomingTime += duration;
                                } else if (type == 2) {
                                    outgoing++;
                                    outgoingTime += duration;
                                } else {
                                    missed++;
                                }
                            }
                        } catch (Throwable t) {
                            kotlin.io.CloseableKt.closeFinally(cursor, t);
                            throw t;
                        }
                        kotlin.io.CloseableKt.closeFinally(cursor, null);
                    }
                } catch (Exception e) {
                    // Журнал недоступен: сообщаем об этом
                    text = "Журнал звонков недоступен";
                    refresh();
                    return;
                }
                // For example, a reset stamp of 1 March 2024 gives "с 01.03.24", using the
                // dd.MM.yy pattern in the Russian locale.
                String period = from == 0L ? "за всё время"
                        : app.Strings.concat("с ", new SimpleDateFormat("dd.MM.yy", new Locale("ru")).format(new Date(from)));
                String lastCallText;
                if (lastCall == null || (lastCallText = DateUtils.formatDuration(((Number) lastCall.getSecond()).longValue())
                        .concat(((Number) lastCall.getFirst()).intValue() == 2 ? " (исх.)" : " (вх.)")) == null) {
                    lastCallText = "—";
                }
                // The total line adds only the outgoing and incoming time, because missed calls
                // contribute no duration.
                text = "Счётчики " + period
                        + "\n\nПоследний разговор:\n  "
                        + lastCallText + "\n\nИсходящие: " + outgoing
                        + "\n  время " + DateUtils.formatDuration(outgoingTime)
                        + "\n\nВходящие: " + incoming
                        + "\n  время " + DateUtils.formatDuration(incomingTime)
                        + "\n\nПропущенные: " + missed
                        + "\n\nВсего: " + DateUtils.formatDuration(outgoingTime + incomingTime);
                refresh();
                return;
            }
            default: {
                try {
                    // The global setting adb_enabled equals 1 when USB debugging is on. When the
                    // setting is absent, the default 0 reads as off.
                    if (Settings.Global.getInt(host.getContentResolver(), "adb_enabled", 0) == 1) {
                        adbEnabled = 1;
                    }
                } catch (Exception e) {
                    // Настройка недоступна: считаем отладку выключенной
                }
                String message;
                if (KioskManager.isDeviceOwner(host)) {
                    message = "Device Owner уже установлен.\n\nРежим «кирпич», скрытие приложений и шторки работают.\nСнять: Сервис → Снять Device Owner.";
                } else {
                    int defaultFlags = RootBinaryPaths.defaultFlags;
                    // Step 2 of the instructions shows whether USB debugging is enabled or
                    // disabled, based on the adbEnabled flag read above.
                    message = "Device Owner не установлен: режим «кирпич», скрытие приложений и отключение шторки недоступны.\n\nAndroid назначает его только с компьютера (по USB):\n1. Удалите ВСЕ аккаунты: Далее → Аккаунты.\n2. Отладка по USB: "
                            + (adbEnabled != 0 ? "включена"
                            : "ВЫКЛЮЧЕНА (Настройки → Для разработчиков)")
                            + ".\n3. Скачайте на компьютер установщик с downloads.example, подключите телефон кабелем и нажмите в нём «Выдать права владельца устройства» — он сам выдаст права и разрешения.\n\nИли вручную:\nadb shell dpm set-device-owner "
                            + host.getPackageName()
                            + "/com.belnovio.launcher.core.AdminReceiver\n\nПотом: Сервис → Мастер настройки.";
                }
                text = message;
                refresh();
                return;
            }
        }
    }

    @Override
    public final void onAction() {
        MainActivity host = this.host;
        switch (mode) {
            case 0:
                // The reset runs only after the user confirms in the yes/no prompt.
                host.openScreen(new YesNoPrompt(host, "Сбросить счётчики?", new DeferredAction(4, this)));
                return;
            default: {
                Set entries = KioskManager.systemPackages;
                if (!KioskManager.isDeviceOwner(host)) {
                    int defaultFlags = RootBinaryPaths.defaultFlags;
                    // The account settings open only when the app is not device owner. If no
                    // activity can take the intent, a toast reports that the settings are
                    // unavailable.
                    if (!KioskManager.startActivityOrFallback(host, new Intent("android.settings.SYNC_SETTINGS"))) {
                        MainActivity.showToast(host, "Настройки недоступны", 0L, 6);
                    }
                }
                return;
            }
        }
    }
}
