/*
 * Static accessors over a single SharedPreferences object held in prefs, which must be assigned
 * before any call, or getPrefs returns null and every accessor throws. Every write uses apply(),
 * which updates the in-memory values at once and saves to disk in the background. Lists are kept
 * as single strings: templates are joined by the RS character, and hidden messages are one per
 * line. The set getters fall back to EmptySet.INSTANCE when their key is missing.
 */
package app.launcher;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.text.StringsKt;

/** Настройки лаунчера в SharedPreferences. */
public abstract class AppPrefs {
    public static SharedPreferences prefs;

    public static SharedPreferences getPrefs() {
        return prefs;
    }

    public static String getStringOr(String key, String def) {
        String v = getPrefs().getString(key, def);
        return v != null ? v : def;
    }

    public static void putString2(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    /**
     * The default comes before the key here and in putInt2, the reverse of the string and boolean
     * helpers.
     */
    public static int getInt2(int def, String key) {
        return getPrefs().getInt(key, def);
    }

    public static void putInt2(int value, String key) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean2(String key, boolean def) {
        return getPrefs().getBoolean(key, def);
    }

    public static void putBoolean2(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public static Set<String> getAllowedApps() {
        Set empty = kotlin.collections.EmptySet.INSTANCE;
        Set<String> s = getPrefs().getStringSet("allowed_apps", empty);
        return s != null ? s : empty;
    }

    // ── Шаблоны сообщений: разделитель — символ RS ─────────────────
    private static final String TEMPLATE_SEP = "\u001E";
    public static final List<String> defaultTemplates =
            kotlin.collections.CollectionsKt.listOf(new String[]{"Перезвоню позже.", "Я за рулём.", "На совещании, перезвоню.",
              "Буду через 10 минут.", "Позвони мне.", "Ок", "Где ты?"});

    public static List<String> getTemplates() {
        String raw = getPrefs().getString("templates", null);
        // With no "templates" key the built-in list is returned; otherwise empty pieces are
        // dropped, so doubled separators add no blank template.
        if (raw == null) return defaultTemplates;
        List<String> out = new ArrayList<>();
        for (Object t : StringsKt.split(raw, new String[]{TEMPLATE_SEP}, false, 0)) {
            if (((String) t).length() > 0) out.add((String) t);
        }
        return out;
    }

    public static void setTemplates(ArrayList<String> templates) {
        // Round-trips with getTemplates only while no template contains the RS character.
        putString2("templates", kotlin.collections.CollectionsKt.joinToString(templates, TEMPLATE_SEP, "", "", -1, "...", null));
    }

    /** Подпись SIM-слота или null, если не задана. */
    public static String getSimLabel(int slot) {
        // Each SIM slot has its own key, "sd_" followed by the slot number.
        String v = getPrefs().getString("sd_" + slot, null);
        // Values that StringsKt.isBlank rejects read as null, and setSimLabel removes the key on the same
        // test, so both sides agree.
        return v != null && !StringsKt.isBlank(v) ? v : null;
    }

    public static void setSimLabel(int slot, String label) {
        if (label == null || StringsKt.isBlank(label)) getPrefs().edit().remove("sd_" + slot).apply();
        else getPrefs().edit().putString("sd_" + slot, label).apply();
    }

    /** Номер быстрого набора клавиши 2–9 (тот же ключ "sd_"), или null. */
    public static String getSpeedDialNumber(int key) {
        return getSimLabel(key);
    }

    public static void setSpeedDialSlot(int key, String number) {
        setSimLabel(key, number);
    }

    /** Слот SIM для звонков, по умолчанию -1. */
    public static int getSimCalls() {
        return getInt2(-1, "sim_calls");
    }

    public static int getSimSms() {
        return getInt2(-1, "sim_sms");
    }

    public static boolean isKiosk() {
        return getBoolean2("kiosk", false);
    }

    public static boolean isKioskInstall() {
        return getBoolean2("kiosk_install", false);
    }

    /** Скрытые пакеты. */
    public static Set<String> getHiddenPkgs() {
        Set empty = kotlin.collections.EmptySet.INSTANCE;
        Set<String> s = getPrefs().getStringSet("hidden_pkgs", empty);
        return s != null ? s : empty;
    }

    public static void setHiddenPkgs(Set<String> pkgs) {
        getPrefs().edit().putStringSet("hidden_pkgs", pkgs).apply();
    }

    public static String getServiceCode() {
        // "0000" is returned when no code has been stored.
        return getStringOr("service_code", "0000");
    }

    /** Таймер автоблокировки; при первом обращении после перехода на autolock_v2 сбрасывается в 0. */
    public static int getAutolock() {
        // One-time step: the first call sets autolock_v2 and overwrites any earlier autolock value
        // with 0, and later calls just read it.
        if (!getPrefs().getBoolean("autolock_v2", false)) {
            getPrefs().edit().putBoolean("autolock_v2", true).putInt("autolock", 0).apply();
        }
        return getInt2(0, "autolock");
    }

    /** Приложения, которые лаунчер открывает (разрешённые): их фоновые процессы закрываются при возврате домой. */
    public static Set<String> getLaunchedPackages() {
        return getAllowedApps();
    }

    /** Список фоновых приложений. */
    public static Set<String> getBackgroundApps() {
        Set empty = kotlin.collections.EmptySet.INSTANCE;
        Set<String> s = getPrefs().getStringSet("background_apps", empty);
        return s != null ? s : empty;
    }

    /** Лаунчер выключен. */
    public static boolean isLauncherOff() {
        return getBoolean2("launcher_off", false);
    }

    /** Скрытые сообщения: непустые строки msg_hidden, разделённые переводом строки. */
    public static Set<String> getHiddenMessages() {
        List<String> out = new ArrayList<>();
        // Splits msg_hidden on newlines and keeps only the pieces that StringsKt.isBlank rejects; a missing
        // key yields an empty source string.
        for (Object v : StringsKt.split(getStringOr("msg_hidden", ""), new char[]{'\n'}, false, 0)) {
            if (!StringsKt.isBlank((String) v)) out.add((String) v);
        }
        return kotlin.collections.CollectionsKt.toSet(out);
    }

    public static boolean areTransitionsEnabled() {
        return getBoolean2("transitions", true);
    }

    // ── Отложенное время (snooze_at) ──────────
    public static long getSnoozeAt() {
        // 0 means the value was never set.
        return getPrefs().getLong("snooze_at", 0L);
    }

    public static void setSnoozeAt(long t) {
        getPrefs().edit().putLong("snooze_at", t).apply();
    }

    // ── Профиль звука ───────────────────────────────────────────────────────────────────
    public static int getProfile() {
        return getInt2(0, "profile");
    }

    // ── Members the former Prefs callers use (Prefs joined into AppPrefs) ──
    public static SharedPreferences preferences() {
        return getPrefs();
    }

    public static boolean getBoolean(String key, boolean def) {
        return getBoolean2(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        putBoolean2(key, value);
    }

    public static boolean isTransitions() {
        return areTransitionsEnabled();
    }

    /** In-app screen slide: the same "transitions" switch ("Анимация окон"). */
    public static boolean isAnimationsOn() {
        return areTransitionsEnabled();
    }

}
