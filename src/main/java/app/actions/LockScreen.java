/*
 * The idle (home) screen at the bottom of MainActivity's screen stack. It shows the clock and date,
 * battery and signal bars, the SIM names, the weather sky (Scene or WeatherRenderer through
 * SkyRenderer) with the current reading, and the playing track. BatteryReceiver and
 * SettingsObserver, registered in register(), keep its fields current. Keys: the left soft key or
 * OK opens the main menu (ActionHandler 0), UP the SMS menu, DOWN contacts, CALL the dialled calls,
 * digits, * and # the dialer (USSD and *#06# go through it); long presses: OK torch, * keypad lock,
 * # silent profile, 0 "+", 1 voicemail, 2–9 speed dial. While the keypad is locked
 * MainActivity.handleKey applies the lock rules itself and calls unlock(LockScreen).
 */
package app.actions;

import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

import com.belnovio.launcher.MainActivity;

import app.MainMenuActions;
import app.launcher.ActionRunnable;
import app.launcher.AppController;
import app.launcher.AppPrefs;
import app.launcher.BaseKeyHandler;
import app.launcher.CellGrid;
import app.launcher.Diagnostics;
import app.launcher.DirtyMask;
import app.launcher.KeyCode;
import app.launcher.MediaTrack;
import app.launcher.PlaybackManager;
import app.launcher.ReportManager;
import app.launcher.RingerProfiles;
import app.launcher.Scene;
import app.launcher.SceneRenderer;
import app.launcher.SkyCondition;
import app.launcher.SkyRenderer;
import app.launcher.TextMetrics;
import app.launcher.ThemePalette;
import app.launcher.Torch;
import app.launcher.Translator;
import app.launcher.WeatherReading;
import app.launcher.WeatherRenderer;
import app.launcher.WeatherSample;
import app.launcher.WeatherStatus;
import format.PhoneUtilsKt;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class LockScreen extends BaseKeyHandler {
    /** Numbers that CALL dials while locked: the last three digits typed must match one. */
    public static final Set<String> emergencyNumbers = new HashSet<>(Arrays.asList("112", "101", "102", "103", "104", "911"));

    /** Battery bars 0..4, percent (-1 until the first reading) and charger state (BatteryReceiver). */
    public int baseWidth;
    public int batteryLevel = -1;
    public boolean charging;
    /** Lowest level already warned about; charging sets it back to 100. */
    public int maxBattery = 100;
    /** Posted by BatteryReceiver when charging starts: ActionRunnable kind 7 redraws this screen. */
    public Runnable hideTask = new ActionRunnable(7, this);
    /** True once the first battery reading arrived after register(); charger toasts need it. */
    public boolean visible;
    public List<String> simNumbers = CollectionsKt.emptyList();
    /** True between register() and unregister(). */
    public boolean started;
    /** Time of the * half of the two-key unlock (MainActivity.handleKey). */
    public long lastUpdate;
    /** The last three digits typed while locked, matched against emergencyNumbers. */
    public final StringBuilder textBuilder = new StringBuilder();

    public BatteryReceiver receiver;
    public SettingsObserver observer;
    public boolean is24Hour = true;
    public int wallpaper;
    /** Signal bars 0..4, -1 without a reading. */
    public int signalLevel = -1;
    public boolean ticking;
    public DirtyMask skyMask;
    /** Redraws the moving sky every 250 ms while this screen is on top and the screen is on. */
    public final Runnable skyTicker = new Runnable() {
        @Override
        public void run() {
            MainActivity mainActivity = LockScreen.this.host;
            if (!LockScreen.this.ticking || mainActivity.currentScreen() != LockScreen.this || LockScreen.this.wallpaper == 0
                    || !mainActivity.getSystemService(PowerManager.class).isInteractive()) {
                LockScreen.this.ticking = false;
                return;
            }
            mainActivity.refreshView();
            mainActivity.handler.postDelayed(this, 250L);
        }
    };

    public LockScreen(MainActivity host) {
        super(host);
        reloadSettings();
    }

    // ── Registration and settings ─────────────────────────────────────────────────────────────

    public final void register() {
        MainActivity mainActivity = this.host;
        if (this.receiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.BATTERY_CHANGED");
            filter.addAction("android.intent.action.TIME_TICK");
            filter.addAction("android.intent.action.TIME_SET");
            filter.addAction("android.intent.action.SIM_STATE_CHANGED");
            this.receiver = new BatteryReceiver(this, mainActivity);
            mainActivity.registerReceiver(this.receiver, filter, 4);
            this.observer = new SettingsObserver(this, mainActivity.handler);
            try {
                mainActivity.getContentResolver().registerContentObserver(Settings.System.getUriFor("time_12_24"), false, this.observer);
            } catch (Exception ignored) {
            }
        }
        this.started = true;
        try {
            this.simNumbers = PhoneUtilsKt.getNonEmptySimNames(mainActivity);
        } catch (Exception e) {
            this.simNumbers = CollectionsKt.emptyList();
        }
        reloadSettings();
        invalidate();
    }

    public final void unregister() {
        MainActivity mainActivity = this.host;
        if (this.receiver != null) {
            try {
                mainActivity.unregisterReceiver(this.receiver);
            } catch (Exception ignored) {
            }
            this.receiver = null;
        }
        if (this.observer != null) {
            mainActivity.getContentResolver().unregisterContentObserver(this.observer);
            this.observer = null;
        }
        this.started = false;
        this.visible = false;
        pause();
    }

    /** Re-reads what the idle look depends on: 12/24-hour clock and the sky. */
    public final void reloadSettings() {
        try {
            this.is24Hour = DateFormat.is24HourFormat(this.host);
        } catch (Exception e) {
            this.is24Hour = true;
        }
        this.wallpaper = SkyRenderer.getWallpaperIndex();
    }

    public final void reload() {
        reloadSettings();
    }

    /** Reads the signal level again and redraws. */
    public final void invalidate() {
        this.signalLevel = readSignalLevel();
        refresh();
    }

    public final int readSignalLevel() {
        try {
            SignalStrength strength = this.host.getSystemService(TelephonyManager.class).getSignalStrength();
            return strength == null ? -1 : strength.getLevel();
        } catch (Exception e) {
            return -1;
        }
    }

    public final void pause() {
        this.ticking = false;
        this.host.handler.removeCallbacks(this.skyTicker);
    }

    public final void resume() {
        pause();
        if (this.wallpaper != 0 && this.host.currentScreen() == this) {
            this.ticking = true;
            this.host.handler.post(this.skyTicker);
        }
    }

    @Override
    public void onResume() {
        reloadSettings();
        this.signalLevel = readSignalLevel();
        resume();
    }

    @Override
    public void onHide() {
        pause();
    }

    @Override
    public void onClose() {
        pause();
    }

    /** The unlock that MainActivity.handleKey runs after the two-key sequence. */
    public static void unlock(LockScreen s) {
        boolean wasLocked = TelephonyMediaUtils.keypadLocked;
        TelephonyMediaUtils.keypadLocked = false;
        TelephonyMediaUtils.unlockKeyMillis = 0L;
        if (wasLocked) {
            MainMenuActions onUnlock = TelephonyMediaUtils.onUnlocked;
            if (onUnlock != null) {
                onUnlock.invoke();
            }
        }
        if (ReportManager.isReportingEnabled()) {
            Diagnostics.sentCount = 0;
            Diagnostics.incrementStat("unlocks");
        }
        s.lastUpdate = 0L;
        s.textBuilder.setLength(0);
        MainActivity.showToast(s.host, "Разблокировано", 900L, 4);
        s.host.scheduleIdleTimeout();
        s.refresh();
    }

    public static boolean isLocked() {
        return TelephonyMediaUtils.keypadLocked;
    }

    // ── Header and soft keys ──────────────────────────────────────────────────────────────────

    @Override
    public String getActionLabel() {
        return isLocked() ? "Разблок." : "Меню";
    }

    @Override
    public String getBackLabel() {
        return null;
    }

    @Override
    public String getHeaderTitle() {
        return isLocked() ? "Заблокировано" : null;
    }

    @Override
    public String getHeaderLeft() {
        if (this.batteryLevel < 0) {
            return null;
        }
        return this.batteryLevel + "%" + (this.charging ? "+" : "");
    }

    @Override
    public String getStatus() {
        List<String> names = this.simNumbers;
        if (names == null || names.isEmpty()) {
            return "Нет SIM";
        }
        return CollectionsKt.joinToString(names, " / ", "", "", -1, "...", null);
    }

    // ── Drawing ───────────────────────────────────────────────────────────────────────────────

    @Override
    public void draw(Canvas c, RectF r, TextMetrics m) {
        long now = System.currentTimeMillis();
        if (this.wallpaper != 0) {
            final int index = this.wallpaper;
            final long time = now;
            SkyRenderer.drawPixelSky(c, m, r.bottom, grid -> {
                renderSky((CellGrid) grid, index, time);
                return Unit.INSTANCE;
            });
        }
        float cx = r.centerX();
        // Battery bars top left, signal bars top right.
        drawBars(c, m, r.left + m.padding, r.top + m.spacing * 2, this.baseWidth, this.batteryLevel >= 0);
        drawBars(c, m, r.right - m.padding - m.spacing * 11, r.top + m.spacing * 2, Math.max(0, this.signalLevel), this.signalLevel >= 0);

        Date date = new Date(now);
        Paint clockPaint = ThemePalette.createTextPaint(m.largeTextSize, ThemePalette.textColor, Paint.Align.CENTER);
        float clockY = r.top + r.height() * 0.38f;
        String clock = Translator.getDateFormat(this.is24Hour ? "HH:mm" : "h:mm").format(date);
        SceneRenderer.drawText(c, clock, cx, clockY, clockPaint);
        Paint datePaint = ThemePalette.createTextPaint(m.mediumTextSize, ThemePalette.textColor, Paint.Align.CENTER);
        String dateText = Translator.getDateFormat("EEEE, d MMMM").format(date);
        SceneRenderer.drawText(c, dateText, cx, clockY + m.mediumTextSize * 1.6f, datePaint);

        String weather = weatherText();
        if (weather != null) {
            SceneRenderer.drawText(c, weather, cx, clockY + m.mediumTextSize * 3.2f, datePaint);
        }

        MediaTrack track = PlaybackManager.currentTrack();
        if (track != null) {
            Paint trackPaint = ThemePalette.createTextPaint(m.mediumTextSize, ThemePalette.accentColor, Paint.Align.CENTER);
            String line = (PlaybackManager.playing ? "Играет: " : "Пауза: ") + track.title;
            SceneRenderer.drawText(c, SceneRenderer.ellipsize(line, trackPaint, r.width() - m.padding * 2), cx, r.bottom - m.mediumTextSize * 0.8f, trackPaint);
        }
    }

    public final void drawBars(Canvas c, TextMetrics m, float left, float top, int bars, boolean known) {
        if (!known) {
            return;
        }
        Paint fill = ThemePalette.fillPaint;
        Paint outline = new Paint();
        outline.setStyle(Paint.Style.STROKE);
        outline.setColor(ThemePalette.textColor);
        outline.setStrokeWidth(Math.max(1.0f, m.spacing * 0.5f));
        fill.setColor(ThemePalette.textColor);
        float w = m.spacing * 2;
        float full = m.spacing * 5;
        // Four rising bars, two spacings wide and one spacing apart; the first `bars` are filled.
        for (int i = 0; i < 4; i++) {
            float x = left + i * (w + m.spacing);
            float h = full * (i + 1) / 4.0f;
            RectF bar = new RectF(x, top + full - h, x + w, top + full);
            c.drawRect(bar, i < bars ? fill : outline);
        }
    }

    /** One line for the weather, or null with weather off. */
    public final String weatherText() {
        if (!AppController.isWeatherEnabled()) {
            return null;
        }
        WeatherStatus status = AppController.getStatus();
        if (status == WeatherStatus.NO_PLACE) {
            return "Погода: место не задано";
        }
        if (status == WeatherStatus.LOADING) {
            return "Погода: загрузка…";
        }
        WeatherSample sample = AppController.getWeatherSample(AppController.INSTANCE);
        if (status != WeatherStatus.OK || sample == null) {
            return "Погода: нет данных";
        }
        long t = Math.round(sample.temperature);
        return (t > 0 ? "+" : "") + t + "°, " + conditionName(sample.getCondition());
    }

    public static String conditionName(SkyCondition sky) {
        switch (sky) {
            case CLEAR: return "ясно";
            case FEW: return "малооблачно";
            case PARTLY: return "переменная облачность";
            case OVERCAST: return "пасмурно";
            case FOG: return "туман";
            case DRIZZLE: return "морось";
            case RAIN: return "дождь";
            case SLEET: return "мокрый снег";
            case SNOW: return "снег";
            default: return "гроза";
        }
    }

    /** Sky 9 ("Деревня", also the default with weather on) is the Scene; the others the weather sky. */
    public final void renderSky(CellGrid grid, int index, long now) {
        if (index == 9) {
            Scene.instance.render(grid, AppController.buildSnapshot(now));
            return;
        }
        WeatherReading reading = SkyRenderer.buildWeatherInfo(now);
        if (reading == null) {
            reading = new WeatherReading(SkyCondition.CLEAR, 0.0f, 1, now);
        }
        DirtyMask mask = this.skyMask;
        if (mask == null || mask.getWidth() != grid.width || mask.getHeight() != grid.height) {
            mask = new DirtyMask(grid.width, grid.height);
            this.skyMask = mask;
        }
        grid.clear();
        WeatherRenderer.renderWeather(grid, mask, reading, grid.height);
    }

    // ── Keys ──────────────────────────────────────────────────────────────────────────────────

    /** Keys with a long-press action are tracked, so their short press comes on release. */
    @Override
    public boolean isKeyHandled(KeyCode k) {
        return k == KeyCode.OK || k == KeyCode.STAR || k == KeyCode.POUND || k.isDigit();
    }

    @Override
    public boolean isKeyConsumed(KeyCode k) {
        MainActivity mainActivity = this.host;
        if (k == KeyCode.OK) {
            MainActivity.showToast(mainActivity, Torch.toggle(mainActivity), 900L, 4);
        } else if (k == KeyCode.STAR) {
            TelephonyMediaUtils.keypadLocked = true;
            TelephonyMediaUtils.unlockKeyMillis = 0L;
            MainActivity.showToast(mainActivity, "Клавиатура заблокирована", 1200L, 4);
        } else if (k == KeyCode.POUND) {
            String profile = RingerProfiles.toggleProfile(mainActivity);
            mainActivity.showVolumeOverlay(0, 1, "Профиль", profile == null ? RingerProfiles.currentProfile().label : profile);
        } else if (k == KeyCode.D0) {
            mainActivity.openScreen(new DialerSearchPage(mainActivity, "+"));
        } else if (k == KeyCode.D1) {
            String number = voicemailNumber();
            if (number == null) {
                MainActivity.showToast(mainActivity, "Голосовая почта не задана", 1500L, 4);
            } else {
                TelephonyMediaUtils.checkCallPermission(mainActivity, number);
            }
        } else if (k.isDigit()) {
            int key = k.digit();
            String number = AppPrefs.getSpeedDialNumber(key);
            if (number == null) {
                MainActivity.showToast(mainActivity, "Клавиша " + key + " не назначена", 1500L, 4);
            } else {
                TelephonyMediaUtils.checkCallPermission(mainActivity, number);
            }
        } else {
            return false;
        }
        refresh();
        return true;
    }

    /** The voicemail number from the "voicemail" setting, else the SIM's; null without either. */
    public final String voicemailNumber() {
        String stored = AppPrefs.getStringOr("voicemail", "");
        if (!StringsKt.isBlank(stored)) {
            return stored;
        }
        try {
            String sim = this.host.getSystemService(TelephonyManager.class).getVoiceMailNumber();
            return sim == null || StringsKt.isBlank(sim) ? null : sim;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean onKey(KeyCode k, boolean longPress) {
        MainActivity mainActivity = this.host;
        if (longPress) {
            // Repeats of untracked keys are ignored; END still returns to idle.
            return super.onKey(k, true);
        }
        switch (k) {
            case SOFT_L:
            case OK:
                // GridMenuPage locks the keypad when * follows within 1.8 s of this stamp.
                TelephonyMediaUtils.menuOpenedMillis = System.currentTimeMillis();
                new ActionHandler(0).invoke(mainActivity);
                return true;
            case UP:
                mainActivity.openScreen(new MenuScreen(mainActivity, "Сообщения", null, true, 4, 2));
                return true;
            case DOWN:
                new ActionHandler(3).invoke(mainActivity);
                return true;
            case CALL:
                mainActivity.openScreen(new CallLogPage(2, mainActivity, null));
                return true;
            case STAR:
            case POUND:
                mainActivity.openScreen(new DialerSearchPage(mainActivity, String.valueOf(k.toChar())));
                return true;
            default:
                if (k.isDigit()) {
                    mainActivity.openScreen(new DialerSearchPage(mainActivity, String.valueOf(k.toChar())));
                    return true;
                }
                return super.onKey(k, false);
        }
    }

    @Override
    public void onAction() {
    }

    @Override
    public void onBack() {
    }
}
