/*
 * Runs the lock screen that asks for a PIN. It shows the time as the hint, the date above the
 * digits and two help lines at the bottom. Digits collect in the inherited digits buffer. OK or
 * the left soft key submits four or more digits, and a digit that completes a matching PIN unlocks
 * at once. A stored "pin_wait" deadline blocks checks while it is pending, and updateErrorText
 * keeps the error line in step with it. The # key opens a service-code panel, and the call key
 * dials only numbers listed in LockScreen.emergencyNumbers.
 */
package app.actions;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

import com.belnovio.launcher.MainActivity;

import app.MainMenuActions;
import app.Strings;
import app.launcher.AppPrefs;
import app.launcher.Diagnostics;
import app.launcher.IndexedCallback;
import app.launcher.KeyCode;
import app.launcher.ReportManager;
import app.launcher.SceneRenderer;
import app.launcher.TextMetrics;
import app.launcher.ValueMapper;
import app.launcher.ThemePalette;
import app.launcher.Translator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class PinLockScreen extends PinInputPanel {
    /**
     * Built with the Russian locale and a 24-hour pattern, and formatted again on every getHeaderTitle
     * call, so the hint shows the current minute whenever the screen redraws.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", new Locale("ru"));
    /**
     * Posted to the host handler only in onResume. onClose and onHide remove it, and it is removed
     * before every post, so at most one copy is queued by this class.
     */
    public final TickRunnable clockTicker;

    public PinLockScreen(MainActivity activity, String firstDigit) {
        super(activity, "Введите PIN-код", firstDigit, new ValueMapper(11));
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "host");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(firstDigit, "first");
        // Created here but not posted, so the clock starts ticking only once the screen is
        // resumed.
        this.clockTicker = new TickRunnable(6, this, activity);
    }

    @Override
    public void draw(Canvas c, RectF r, TextMetrics m) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(c, "c");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(m, "m");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(r, "area");
        super.draw(c, r, m);
        // Both help lines are placed from the bottom edge: with titleTextSize 40 their baselines
        // fall 36 and 8 pixels above r.bottom.
        Paint paint = ThemePalette.createTextPaint(m.mediumTextSize, ThemePalette.accentColor, Paint.Align.CENTER);
        SceneRenderer.drawText(c, "112 + зелёная — SOS", r.centerX(), r.bottom - m.titleTextSize * 0.9f, paint);
        SceneRenderer.drawText(c, "Удерж. # — забыли PIN", r.centerX(), r.bottom - m.titleTextSize * 0.2f, paint);
    }

    @Override
    public float textTop(Canvas c, RectF r, TextMetrics m) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(c, "c");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(m, "m");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(r, "area");
        // Draws the date as a side effect, then returns where the text area starts: 20% of the
        // height down, so an area from 100 to 400 gives 160.
        Paint date = ThemePalette.createTextPaintDefaults(m.mediumTextSize, 0, Paint.Align.CENTER, 2);
        String dateText = Translator.getDateFormat("EE, dd.MM").format(new Date());
        c.drawText(dateText, r.centerX(), r.top + m.titleTextSize * 0.8f, date);
        return r.top + r.height() * 0.2f;
    }

    @Override
    public String getHeaderTitle() {
        return this.timeFormat.format(new Date());
    }

    public final void updateErrorText() {
        // Time left in milliseconds until the stored deadline. The shown seconds are rounded up by
        // adding one to the whole seconds, so 1500 ms reads as 2 s, and so does exactly 1000 ms.
        long left = kotlin.ranges.RangesKt.coerceAtLeast(AppPrefs.getPrefs().getLong("pin_wait", 0L) - System.currentTimeMillis(), 0L);
        if (left > 0) {
            this.errorText = "Слишком много попыток. Подождите " + ((left / 1000) + 1) + " с";
        } else {
            String current = this.errorText;
            // Only the too-many-attempts message is cleared once the wait is over, so a wrong-PIN
            // or emergency message stays on screen.
            if (current != null && kotlin.text.StringsKt.startsWith(current, "Слишком", false)) {
                this.errorText = null;
            }
        }
    }

    @Override
    public void onClose() {
        this.host.handler.removeCallbacks(this.clockTicker);
    }

    @Override
    public void onHide() {
        this.host.handler.removeCallbacks(this.clockTicker);
    }

    @Override
    public void onResume() {
        MainActivity mainActivity = this.host;
        // Removing before posting keeps repeated resumes from queuing the ticker twice.
        mainActivity.handler.removeCallbacks(this.clockTicker);
        mainActivity.handler.post(this.clockTicker);
        // The wait may have ended while the screen was hidden, so the error line is brought up to
        // date on every resume.
        updateErrorText();
    }

    @Override
    public boolean isKeyHandled(KeyCode code) {
        // POUND is added to the keys the base panel handles, so it reaches isKeyConsumed below.
        return super.isKeyHandled(code) || code == KeyCode.POUND;
    }

    @Override
    public boolean isKeyConsumed(KeyCode code) {
        if (code == KeyCode.POUND) {
            // The service-code panel is opened over this screen with IndexedCallback(10, this) as
            // its completion, and this lock screen stays underneath it.
            IndexedCallback onDone = new IndexedCallback(10, this);
            MainActivity mainActivity = this.host;
            mainActivity.openScreen(new PinInputPanel(mainActivity, "Забыли PIN? Сервисный код:", onDone));
            return true;
        }
        return super.isKeyConsumed(code);
    }

    @Override
    public boolean onKey(KeyCode code, boolean isDown) {
        KeyCode key = KeyCode.CALL;
        MainActivity mainActivity = this.host;
        StringBuilder sb = this.digits;
        // The call key acts on release. An entry found in LockScreen.emergencyNumbers is cleared from
        // the buffer before dialing, and any other entry only shows the emergency hint.
        if (code == key && !isDown) {
            String typed = sb.toString();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(typed, "toString(...)");
            if (LockScreen.emergencyNumbers.contains(typed)) {
                sb.setLength(0);
                TelephonyMediaUtils.checkCallPermission(mainActivity, typed);
            } else {
                this.errorText = "Экстренный вызов: 112 и зелёная";
            }
            refresh();
            return true;
        }
        if (code == KeyCode.END) {
            mainActivity.popScreen();
            return true;
        }
        // Submission happens on release and needs at least four digits; a shorter entry falls
        // through to the base handler.
        if ((code == KeyCode.OK || code == KeyCode.SOFT_L) && !isDown && sb.length() >= 4) {
            // While a wait is pending the PIN is not checked at all, and only the countdown is
            // shown.
            long wait = SceneRenderer.pinWaitRemaining();
            if (wait > 0) {
                setText("Подождите " + ((wait / 1000) + 1) + " с");
            } else {
                String pin = sb.toString();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(pin, "toString(...)");
                if (SceneRenderer.tryUnlock(pin)) {
                    unlock("Разблокировано");
                } else {
                    // Read again after the failed try, since that try may have started a wait.
                    // Otherwise attempts left is 5 minus pin_fails mod 5: 7 stored fails gives 7 %
                    // 5 = 2, so 3 are left.
                    long wait2 = SceneRenderer.pinWaitRemaining();
                    setText(wait2 > 0 ? "Слишком много попыток. Подождите " + ((wait2 / 1000) + 1) + " с" : Strings.concatInt(5 - (AppPrefs.getPrefs().getInt("pin_fails", 0) % 5), "Неверный PIN. Осталось попыток: "));
                    // Waveform timings in milliseconds: start at once, 120 on, 80 off, 120 on. The
                    // repeat index -1 plays the pattern once.
                    long[] pattern = {0, 120, 80, 120};
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mainActivity, "ctx");
                    try {
                        // API 31 and above reaches the vibrator through VibratorManager; older
                        // devices get Vibrator directly. Any failure is swallowed, so the error
                        // text is still set.
                        Vibrator vibrator = Build.VERSION.SDK_INT >= 31
                                ? mainActivity.getSystemService(VibratorManager.class).getDefaultVibrator()
                                : mainActivity.getSystemService(Vibrator.class);
                        vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
                    } catch (Exception e) {
                        // vibration feedback is optional
                    }
                }
            }
            return true;
        }
        // The base class handles digits and editing first, then the throttling text is refreshed
        // from the stored deadline.
        boolean handled = super.onKey(code, isDown);
        updateErrorText();
        // Unlocks without a submit key. After each released digit that makes four or more, with no
        // wait pending, checkPin tests the entry. A mismatch here shows no error and no vibration.
        // A match still goes through tryUnlock with the same text before unlocking.
        if (code.isDigit() && !isDown && sb.length() >= 4 && SceneRenderer.pinWaitRemaining() == 0) {
            String pin = sb.toString();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(pin, "toString(...)");
            if (SceneRenderer.checkPin(pin)) {
                String confirmed = sb.toString();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(confirmed, "toString(...)");
                SceneRenderer.tryUnlock(confirmed);
                unlock("Разблокировано");
            }
        }
        return handled;
    }

    public final void unlock(String message) {
        // The flag is read before it is cleared, so the unlock callback runs only when the keypad
        // was locked. The unlock-key time is reset either way.
        boolean wasLocked = TelephonyMediaUtils.keypadLocked;
        TelephonyMediaUtils.keypadLocked = false;
        TelephonyMediaUtils.unlockKeyMillis = 0L;
        if (wasLocked) {
            MainMenuActions onUnlocked = TelephonyMediaUtils.onUnlocked;
            if (onUnlocked != null) {
                onUnlocked.invoke();
            }
        }
        // The unlock is logged in Diagnostics only when ReportManager reports are enabled.
        if (ReportManager.isReportingEnabled()) {
            Diagnostics.sentCount = 0;
            Diagnostics.incrementStat("unlocks");
        }
        MainActivity mainActivity = this.host;
        // This screen is removed by reference rather than by popping, then a 900 ms toast is shown
        // and the idle timeout is scheduled again.
        mainActivity.removeScreen(this);
        MainActivity.showToast(mainActivity, message, 900L, 4);
        mainActivity.scheduleIdleTimeout();
    }
}
