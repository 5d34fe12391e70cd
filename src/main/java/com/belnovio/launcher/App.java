/*
 * Runs once per process start, before any other component, and fills the static state the rest of
 * the app reads. It moves the "belnovio" preferences into device-protected storage and points
 * AppPrefs.prefs there. It then loads the UI language (default "ru"), the current theme, the
 * bitmap font and the key mappings, in that order. It then starts the T9 preload on a named
 * background thread. Last, if reporting is on, it wraps the existing uncaught-exception handler in
 * a CrashReporter.
 */
package com.belnovio.launcher;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.UserManager;

import app.launcher.AppPrefs;
import app.launcher.CrashReporter;
import app.launcher.DeferredAction;
import app.launcher.KeyMap;
import app.launcher.ReportManager;
import app.launcher.ThemePalette;
import app.launcher.Translator;
import app.launcher.WordDictionaryCache;

import format.PhoneUtilsKt;

import java.util.List;

// Файл: App — класс Application. При старте
// переносит настройки в device-protected storage (для Direct Boot),
// загружает язык интерфейса, тему, растровый шрифт и раскладки клавиатуры,
// стартует предзагрузку T9 в фоне и, если отчёты включены,
// ставит CrashReporter глобальным обработчиком исключений.
// Зависимости:
//  - app.launcher.AppPrefs — обёртка над SharedPreferences.
//  - app.launcher.Translator — словарь интерфейса.
//  - app.launcher.ThemePalette — темы и шрифт.
//  - app.launcher.KeyMap — раскладки клавиатуры.
//  - app.launcher.WordDictionaryCache — словарь T9.
//  - app.launcher.ReportManager / CrashReporter — отчёты о сбоях.
//  - format.PhoneUtilsKt.startNamedThread — именованные потоки.
public final class App extends Application {
    public static App instance;

    @Override
    public final void onCreate() {
        super.onCreate();
        // Published before anything else runs, so code called below can already reach the
        // Application through App.instance.
        instance = this;
        SharedPreferences previousPrefs = AppPrefs.prefs;
        Context deviceProtectedStorageContext = createDeviceProtectedStorageContext();
        // Credential-protected storage is only readable after the user unlocks. Before that, for
        // example in Direct Boot, the move is skipped and the device-protected copy is used as is.
        // A failed move is ignored, so start-up never stops here.
        if (getSystemService(UserManager.class).isUserUnlocked()) {
            try {
                deviceProtectedStorageContext.moveSharedPreferencesFrom(this, "belnovio");
            } catch (Exception unused) {
            }
        }
        // Every later AppPrefs read, including ui_lang just below, goes to this device-protected
        // file, so settings stay readable before unlock.
        AppPrefs.prefs = deviceProtectedStorageContext.getSharedPreferences("belnovio", 0);
        List languages = Translator.languages;
        Translator.loadDictionary(this, AppPrefs.getStringOr("ui_lang", "ru"));
        List themes = ThemePalette.themes;
        // Comes after the prefs switch because the theme index is read from the new preferences.
        ThemePalette.selectTheme(ThemePalette.resolveThemeMode());
        Typeface createFromAsset;
        try {
            // If the asset cannot be loaded, the app falls back to the system monospace face, so
            // ThemePalette.font is never left unset.
            createFromAsset = Typeface.createFromAsset(getAssets(), "fonts/PressStart2P.ttf");
        } catch (Exception unused2) {
            createFromAsset = Typeface.MONOSPACE;
        }
        ThemePalette.font = createFromAsset;
        KeyMap.loadKeyMappings();
        WordDictionaryCache dictionaryCache = WordDictionaryCache.instance;
        // The T9 dictionary load runs off the main thread on a thread named "t9-preload", so
        // onCreate does not wait for it.
        PhoneUtilsKt.startNamedThread(true, "t9-preload", new DeferredAction(1, this), 21);
        List ignoredLogTags = ReportManager.ignoredLogTags;
        if (ReportManager.isReportingEnabled()) {
            Context applicationContext = getApplicationContext();
            Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            // The previous default handler is handed to CrashReporter rather than dropped, so it
            // stays reachable from the new handler.
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(applicationContext, defaultUncaughtExceptionHandler));
        }
    }
}
